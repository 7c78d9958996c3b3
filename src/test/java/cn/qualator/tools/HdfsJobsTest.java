/*
 * Exercises the window's HDFS file commands against a live WebHDFS endpoint. Each test makes its
 * own folder through RequestUtil or put, opens it in the tree, selects rows and answers the
 * dialogs the commands raise, then checks the outcome over WebHDFS. All tests share one window
 * opened in BeforeAll, so each one works under a distinct top-level folder. answer waits for a
 * dialog and returns only after the handler finishes, so the checks can run right after it.
 */
package cn.qualator.tools;

import static cn.qualator.tools.AppWindow.USER;
import static cn.qualator.tools.AppWindow.exists;
import static cn.qualator.tools.AppWindow.fx;
import static cn.qualator.tools.AppWindow.put;
import static cn.qualator.tools.AppWindow.waitFor;
import static cn.qualator.tools.AppWindow.waitText;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.qualator.tools.util.HdfsTree;
import cn.qualator.tools.util.RequestUtil;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableColumn;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HdfsJobsTest {

    static AppWindow app;
    static RequestUtil hdfs;

    @BeforeAll
    static void open() throws Exception {
        app = AppWindow.open();
        hdfs = new RequestUtil();
    }

    /**
     * Returns the pathSuffix of each direct child, in tree order.
     */
    private static List<String> names(TreeItem<HdfsTree.FileNode> item) {
        return item.getChildren().stream().map(child -> child.getValue().pathSuffix).collect(Collectors.toList());
    }

    @Test
    void rootTreeListsDotRowsThenEveryEntryRecursively() throws Exception {
        hdfs.mkdirs("/tree/sub", USER, "755");
        put("/tree/sub/f.txt", "hello");
        app.tool("根目录");
        app.done();
        TreeItem<HdfsTree.FileNode> top = app.tree.getRoot();
        // The listing begins with '.' and '..'; only these two rows are checked, because the rest
        // depends on what other tests have created.
        assertEquals(List.of(".", ".."), names(top).subList(0, 2));
        // Index 2 skips the '.' and '..' rows of /tree, leaving sub; nested folders are listed
        // without a further click.
        TreeItem<HdfsTree.FileNode> sub = app.item("tree").getChildren().get(2);
        assertEquals(List.of(".", "..", "f.txt"), names(sub));
        // '.' points at the folder itself and '..' at its parent, both with a trailing slash.
        assertEquals("/tree/sub/", sub.getChildren().get(0).getValue().wholePath);
        assertEquals("/tree/", sub.getChildren().get(1).getValue().wholePath);
        assertEquals("目录", sub.getValue().type);
        // fileCount of sub is "1", for f.txt.
        assertEquals("1", sub.getValue().fileCount);

        TreeItem<HdfsTree.FileNode> file = sub.getChildren().get(2);
        assertEquals("/tree/sub/f.txt", file.getValue().wholePath);
        for (TreeTableColumn<HdfsTree.FileNode, ?> column : app.tree.getColumns()) {
            // Each column must give a non-null value for a file row; the column's text names the
            // one that fails.
            assertNotNull(column.getCellObservableValue(file).getValue(), column.getText());
        }
        assertEquals("文件", file.getValue().type);
        // "hello" is 5 bytes, under 1024, so it is shown in plain bytes; 128 MB is the HDFS
        // default block size.
        assertEquals("5 B", file.getValue().length2);
        assertEquals("128 MB", file.getValue().blockSize);
    }

    @Test
    void homeTreeListsTheUsersHomeFolder() throws Exception {
        put("/user/" + USER + "/home.txt", "home");
        app.tool("主目录");
        app.done();
        // The first row of the home listing is '.', whose wholePath is the user's home with a
        // trailing slash.
        assertEquals("/user/" + USER + "/", app.tree.getRoot().getChildren().get(0).getValue().wholePath);
        assertNotNull(app.item("home.txt"));
    }

    @Test
    void clickShowsThePathAndDoubleClickOpensTheRow() throws Exception {
        hdfs.mkdirs("/click/inner", USER, "755");
        app.tool("根目录");
        app.done();
        app.row("click", 1);
        // A single click writes the selected row's path, without a trailing slash, to the info
        // area.
        assertEquals("当前路径 /click", fx(app.infoarea::getText));
        app.row("click", 2);
        // A double click makes /click the tree's root, so its children are the two dot rows and
        // inner.
        assertEquals(List.of(".", "..", "inner"), fx(() -> names(app.tree.getRoot())));
    }

    @Test
    void createFolderUnderTheSelectedFolderUnlessTheNameIsEmpty() throws Exception {
        hdfs.mkdirs("/create", USER, "755");
        app.open("create");
        // Selecting '.' makes the opened folder itself the parent of the new folder.
        app.row(".", 1);
        app.tool("新建目录");
        app.answer("a");
        app.menu("新建目录");
        app.answer("b");
        assertTrue(exists("/create/a") && exists("/create/b"));
        app.tool("新建目录");
        // An empty name and a cancelled dialog must both leave /create with its two folders.
        app.answer("");
        app.tool("新建目录");
        app.answer(null);
        assertEquals(2, hdfs.listStatus("/create", USER).size());
        app.tool("新建目录");
        // A name with a space, &, #, % and non-ASCII characters must be created under that exact
        // name; reopening the folder refreshes the listing.
        app.answer("c d&e#f%目录");
        app.open("create");
        assertNotNull(app.item("c d&e#f%目录"));
    }

    @Test
    void renameKeepsTheParentFolder() throws Exception {
        hdfs.mkdirs("/rename/one", USER, "755");
        hdfs.mkdirs("/rename/two", USER, "755");
        app.open("rename");
        app.row("one", 1);
        app.tool("重命名");
        // The dialog takes only the new name, and the renamed folder stays under /rename.
        app.answer("uno");
        app.row("two", 1);
        app.menu("重命名");
        app.answer("dos");
        assertTrue(exists("/rename/uno") && exists("/rename/dos"));
        assertFalse(exists("/rename/one") || exists("/rename/two"));
    }

    @Test
    void deleteOnlyWhenConfirmed() throws Exception {
        put("/delete/f1", "1");
        hdfs.mkdirs("/delete/d2/in", USER, "755");
        app.open("delete");
        app.row("f1", 1);
        app.tool("删除");
        // Cancelling the confirmation keeps the file; answer("") then presses OK, since a
        // confirmation has no text field.
        app.answer(null);
        assertTrue(exists("/delete/f1"));
        app.tool("删除");
        app.answer("");
        app.row("d2", 1);
        app.menu("删除");
        // d2 holds a subfolder and must still be gone afterwards.
        app.answer("");
        assertFalse(exists("/delete/f1") || exists("/delete/d2"));
    }

    @Test
    void setReplicationAndPermission() throws Exception {
        put("/attr/f1", "1");
        put("/attr/f2", "2");
        app.open("attr");
        app.row("f1", 1);
        app.tool("副本数");
        // f1 stays selected, so the replication and the permission dialogs both apply to it.
        app.answer("2");
        app.tool("权限");
        app.answer("700");
        app.row("f2", 1);
        app.menu("修改副本数");
        app.answer("3");
        app.menu("修改权限");
        app.answer("640");
        assertEquals(2, hdfs.getFileStatus("/attr/f1", USER).getInt("replication"));
        // Permission comes back as the octal string WebHDFS reports.
        assertEquals("700", hdfs.getFileStatus("/attr/f1", USER).getString("permission"));
        assertEquals(3, hdfs.getFileStatus("/attr/f2", USER).getInt("replication"));
        assertEquals("640", hdfs.getFileStatus("/attr/f2", USER).getString("permission"));
    }

    @Test
    void copyAndMoveToTheNextClickedFolder() throws Exception {
        for (String name : List.of("c1", "c2", "m1", "m2")) {
            put("/copy/" + name, name);
        }
        hdfs.mkdirs("/copy/to", USER, "755");
        app.open("copy");
        // Each step selects the source, fires the command by tool or menu, then clicks the
        // destination folder, the next clicked folder that the test name refers to.
        String[][] steps = {{"c1", "tool", "复制"}, {"c2", "menu", "复制"}, {"m1", "tool", "移动"}, {"m2", "menu", "移动"}};
        for (String[] step : steps) {
            app.row(step[0], 1);
            if (step[1].equals("tool")) {
                app.tool(step[2]);
            } else {
                app.menu(step[2]);
            }
            app.row("to", 1);
            // The check polls, since the copy or move may finish after the click returns.
            waitFor("/copy/to/" + step[0], () -> exists("/copy/to/" + step[0]));
        }
        assertTrue(exists("/copy/c1") && exists("/copy/c2"));
        // Copies keep their sources, while moves must remove them, which is also polled.
        waitFor("m1 and m2 moved", () -> !exists("/copy/m1") && !exists("/copy/m2"));
    }

    @Test
    void previewShowsAFileButNotAFolder() throws Exception {
        put("/more/f.txt", "first line\nsecond line\n");
        hdfs.mkdirs("/more/dir", USER, "755");
        app.open("more");
        app.row("f.txt", 1);
        app.tool("预览");
        // Preview writes the file's text to the info area; a folder gets a message in the log area
        // instead.
        waitText(app.infoarea, "second line");
        app.row("dir", 1);
        app.tool("预览");
        waitText(app.logarea, "目录无法预览数据");
    }

    @Test
    void wcCountsLinesWordsAndBytes() throws Exception {
        put("/wc/f.txt", "one two\nthree\n");
        app.open("wc");
        app.row("f.txt", 1);
        app.tool("统计");
        // "one two\nthree\n" is 2 lines, 3 words and 8 + 6 = 14 bytes, with the column spacing as
        // printed.
        waitText(app.infoarea, "2       3      14");
        app.menu("统计行数");
        // The menu item prints the header line along with the same counts.
        assertTrue(waitText(app.infoarea, "2       3      14").contains("lines   words   bytes"));
    }

    @Test
    void requestsOnAMissingPathFailAndTheTrashRootIsInTheHome() throws Exception {
        // A failed request surfaces as a RuntimeException, which AppWindow.exists turns into
        // false.
        assertThrows(RuntimeException.class, () -> hdfs.listStatus("/no/such/path", USER));
        // The trash root for a path of this user is the .Trash folder in the user's home.
        assertEquals("/user/" + USER + "/.Trash", hdfs.getTrashRoot("/", USER));
    }
}
