package cn.qualator.tools;

import static org.junit.jupiter.api.Assertions.fail;

import cn.qualator.tools.util.HdfsTree;
import cn.qualator.tools.util.RequestUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToolBar;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * The program's window, opened by Main.start, driven from a test as a user would drive it.
 */
class AppWindow {

    static final String USER = "root";

    final Stage stage;
    final Parent root;
    final TreeTableView<HdfsTree.FileNode> tree;
    final TextArea infoarea;
    final TextArea logarea;

    static AppWindow open() throws Exception {
        Platform.startup(() -> {
        });
        return fx(AppWindow::new);
    }

    @SuppressWarnings("unchecked")
    private AppWindow() throws Exception {
        stage = new Stage();
        new Main().start(stage);
        root = stage.getScene().getRoot();
        tree = (TreeTableView<HdfsTree.FileNode>) root.lookup("#treeview_element");
        infoarea = (TextArea) root.lookup("#infoarea");
        logarea = (TextArea) root.lookup("#logarea");
    }

    /** Runs on the FX thread and waits for the result. */
    static <T> T fx(Callable<T> call) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(call.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        return result.get(60, TimeUnit.SECONDS);
    }

    /** Waits up to a minute for a value that is neither null nor false. */
    static <T> T waitFor(String what, Callable<T> probe) throws Exception {
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end) {
            T value = probe.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(100);
        }
        return fail("waited in vain for " + what);
    }

    /** Fires a menu item; it returns at once, since the handler may wait in a dialog. */
    void menu(String text) {
        MenuItem item = menuItem(((MenuBar) root.lookup("#menubar")).getMenus(), text);
        Platform.runLater(item::fire);
    }

    private static MenuItem menuItem(List<? extends MenuItem> items, String text) {
        for (MenuItem item : items) {
            MenuItem found = item instanceof Menu ? menuItem(((Menu) item).getItems(), text)
                    : text.equals(item.getText()) ? item : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks a tool bar button; it returns at once, like menu. */
    void tool(String text) {
        Button button = (Button) ((ToolBar) root.lookup("#toolbar")).getItems().stream()
                .filter(node -> node instanceof Button && text.equals(((Button) node).getText()))
                .findFirst().orElseThrow();
        Platform.runLater(() -> Event.fireEvent(button, click(1)));
    }

    /** Waits until every handler fired so far has returned. */
    void done() throws Exception {
        fx(() -> null);
    }

    /** Answers the open dialog: types the text where it asks for one and presses OK; null cancels. */
    void answer(String text) throws Exception {
        DialogPane pane = waitFor("a dialog", () -> fx(() -> Window.getWindows().stream()
                .filter(window -> window.getScene().getRoot() instanceof DialogPane)
                .map(window -> (DialogPane) window.getScene().getRoot()).findFirst().orElse(null)));
        fx(() -> {
            TextField field = (TextField) pane.lookup(".text-field");
            if (field != null && text != null) {
                field.setText(text);
            }
            ((Button) pane.lookupButton(text == null ? ButtonType.CANCEL : ButtonType.OK)).fire();
            return null;
        });
        done();
    }

    /** The tree's row of this name, clicked once (select) or twice (open as the tree's root). */
    void row(String name, int clicks) throws Exception {
        fx(() -> {
            TreeItem<HdfsTree.FileNode> item = item(name);
            tree.getSelectionModel().select(item);
            Event.fireEvent(tree, click(1));
            if (clicks == 2) {
                Event.fireEvent(tree, click(2));
            }
            return null;
        });
    }

    /** The top row of this name in the tree. */
    TreeItem<HdfsTree.FileNode> item(String name) {
        return tree.getRoot().getChildren().stream()
                .filter(item -> name.equals(item.getValue().pathSuffix)).findFirst().orElse(null);
    }

    /** Opens the root folder and then this folder of it as the tree's root. */
    void open(String folder) throws Exception {
        tool("根目录");
        done();
        row(folder, 2);
    }

    private static MouseEvent click(int count) {
        return new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, count,
                false, false, false, false, true, false, false, true, false, false, null);
    }

    /** Waits until the text area holds the text, and returns all it holds. */
    static String waitText(TextArea area, String text) throws Exception {
        try {
            return waitFor("'" + text + "'", () -> fx(() -> area.getText().contains(text) ? area.getText() : null));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " in " + area.getId() + ": " + fx(area::getText));
        }
    }

    /** Makes an HDFS file with this text over WebHDFS. */
    static void put(String path, String text) throws Exception {
        HttpURLConnection create = (HttpURLConnection) new URL(new RequestUtil().BASE + path
                + "?op=CREATE&overwrite=true&user.name=" + USER).openConnection();
        create.setRequestMethod("PUT");
        create.setInstanceFollowRedirects(false);
        String location = create.getHeaderField("Location");
        HttpURLConnection write = (HttpURLConnection) new URL(location).openConnection();
        write.setRequestMethod("PUT");
        write.setDoOutput(true);
        try (OutputStream out = write.getOutputStream()) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        if (write.getResponseCode() != 201) {
            fail("CREATE " + path + " answered " + write.getResponseCode());
        }
    }

    /** Whether the HDFS path exists. */
    static boolean exists(String path) throws Exception {
        try {
            new RequestUtil().getFileStatus(path, USER);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
