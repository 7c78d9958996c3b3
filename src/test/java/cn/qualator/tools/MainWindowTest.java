/*
 * Checks the main window that Main.start builds: its title, stylesheet, tree columns and startup
 * text, and that every handler named in main.fxml matches a controller method. It also covers the
 * settings popup, clearing and reloading the log, and the upload and download buttons. A single
 * window serves all tests and is opened in BeforeAll.
 */
package cn.qualator.tools;

import static cn.qualator.tools.AppWindow.fx;
import static cn.qualator.tools.AppWindow.waitFor;
import static cn.qualator.tools.AppWindow.waitText;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.qualator.tools.util.ConfigUtil;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MainWindowTest {

    static AppWindow app;

    @BeforeAll
    static void open() throws Exception {
        app = AppWindow.open();
    }

    @Test
    void startOpensTheWindowWithEveryHandlerWired() throws Exception {
        assertEquals(Const.TITLE, app.stage.getTitle());
        assertTrue(app.stage.getScene().getStylesheets().get(0).endsWith("application.css"));
        assertEquals(13, app.tree.getColumns().size());
        // At startup the info area shows the settings file path, and the log lists the loaded
        // settings.
        assertTrue(fx(app.infoarea::getText).contains(ConfigUtil.FILE_WHOLE_PATH.toString()));
        waitText(app.logarea, "hadoop.home=");

        // FXMLLoader has resolved every handler main.fxml names; each of the controller's is named
        Set<String> named = new TreeSet<>();
        try (InputStream fxml = Main.class.getResourceAsStream("/main.fxml")) {
            // Group 2 is the method name after '#' in each onAction or onMouseClicked attribute.
            Matcher m = Pattern.compile("on(Action|MouseClicked)=\"#(\\w+)\"")
                    .matcher(new String(fxml.readAllBytes(), StandardCharsets.UTF_8));
            while (m.find()) {
                named.add(m.group(2));
            }
        }
        // Only declared methods starting with on_ count as handlers, so comparing the sets catches
        // both an unwired handler and an FXML name with no method.
        Set<String> handlers = Arrays.stream(MainController.class.getDeclaredMethods())
                .map(Method::getName).filter(name -> name.startsWith("on_"))
                .collect(Collectors.toCollection(TreeSet::new));
        assertEquals(handlers, named);
    }

    @Test
    void paramsShowWhereTheSettingsAre() throws Exception {
        app.tool("参数");
        closeParams();
        app.menu("参数配置");
        closeParams();
    }

    private void closeParams() throws Exception {
        // The popup is found by title among the open windows and polled for, since tool and menu
        // return before the handler runs.
        Stage popup = waitFor("the settings window", () -> fx(() -> Window.getWindows().stream()
                .filter(window -> window instanceof Stage && "参数配置".equals(((Stage) window).getTitle()))
                .map(window -> (Stage) window).findFirst().orElse(null)));
        fx(() -> {
            TextArea text = (TextArea) popup.getScene().getRoot().lookup(".text-area");
            assertEquals("配置文件位于" + ConfigUtil.FILE_WHOLE_PATH, text.getText());
            // A hidden window drops out of Window.getWindows, so the second call finds a fresh
            // popup; done then waits for the handler to return.
            popup.hide();
            return null;
        });
        app.done();
    }

    @Test
    void clearEmptiesTheLogAndReloadListsTheSettingsAgain() throws Exception {
        waitText(app.logarea, "ssh.port=");
        fx(() -> {
            ((Button) ((BorderPane) app.logarea.getParent()).getBottom()).fire();
            return null;
        });
        assertEquals("", fx(app.logarea::getText));
        app.menu("重新加载参数");
        waitText(app.logarea, "ssh.port=");
    }

    @Test
    void uploadAndDownloadSayTheyAreNotImplemented() throws Exception {
        app.tool("上传");
        waitText(app.logarea, "很懒，没实现");
        app.tool("下载");
        // Splitting with limit -1 keeps trailing empty pieces, so 3 pieces means the message
        // appears exactly twice, once per button.
        waitFor("a second line", () -> fx(app.logarea::getText).split("很懒，没实现", -1).length == 3);
    }
}
