/*
 * A JavaFX controller for a tree-table browser of HDFS paths, with toolbar and menu actions for
 * file operations and cluster administration. initialize reads the SSH user from ConfigUtil,
 * starts two endless threads that poll Log.getLog and Log.getText into the two text areas, and
 * binds the table columns. Clicking a row stores it in currentFileNode, which most actions read
 * through clickItem. A double-click reloads the tree rooted at that row. Copy and move only arm a
 * flag, and the next single click supplies the destination. Actions call RequestUtil either
 * directly on the FX thread or on a new thread, report through Log.show, and on an exception
 * replace the tree with one empty node.
 */
package cn.qualator.tools;

import cn.qualator.tools.util.ConfigUtil;
import cn.qualator.tools.util.DialogUtil;
import cn.qualator.tools.util.FileUtil;
import cn.qualator.tools.util.HdfsTree;
import cn.qualator.tools.util.Log;
import cn.qualator.tools.util.RequestUtil;
import cn.qualator.tools.util.StringUtil;

import com.google.common.base.Strings;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.TextArea;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainController implements Initializable {

    /**
     * SLF4J logger for stack traces. It is separate from the on-screen Log messages shown to the
     * user.
     */
    private static final Logger log = LoggerFactory.getLogger(MainController.class);

    /**
     * Default user, overwritten in initialize by the configured SSH user. It is passed to every
     * HdfsTree and RequestUtil call that takes a user.
     */
    private String user = "root";
    /**
     * Permission string handed to mkdirs for each new directory. Nothing in this class changes it.
     */
    private String dirPermission = "755";

    /**
     * Declared with a raw type, so the click handler casts the selected item to
     * TreeItem<HdfsTree.FileNode>.
     */
    @FXML
    public TreeTableView treeview_element;

    @FXML
    public TreeTableColumn<HdfsTree.FileNode, String> tree_type;

    @FXML
    public TreeTableColumn<HdfsTree.FileNode, String> tree_permission;

    @FXML
    public TreeTableColumn<HdfsTree.FileNode, String> tree_replication;

    @FXML
    public TreeTableColumn<HdfsTree.FileNode, String> tree_blockSize;

    @FXML
    public TreeTableColumn<HdfsTree.FileNode, String> tree_fileCount;

    @FXML
    public TreeTableColumn<HdfsTree.FileNode, String> tree_dirCount;

    @FXML
    public TreeTableColumn<HdfsTree.FileNode, String> tree_owner;

    @FXML
    public TreeTableColumn<HdfsTree.FileNode, String> tree_group;

    @FXML
    public TreeTableColumn<HdfsTree.FileNode, String> tree_length;

    /**
     * Bound to FileNode.length2, a separate field from the one behind tree_length.
     */
    @FXML
    public TreeTableColumn<HdfsTree.FileNode, String> tree_length2;

    @FXML
    public TreeTableColumn<HdfsTree.FileNode, String> tree_accessTime;

    @FXML
    public TreeTableColumn<HdfsTree.FileNode, String> tree_modificationTime;

    /**
     * Shows pathSuffix rather than wholePath. Actions always use wholePath.
     */
    @FXML
    public TreeTableColumn<HdfsTree.FileNode, String> tree_path;

    @FXML
    public TextArea infoarea;

    @FXML
    public TextArea logarea;

    /**
     * The node of the last clicked row. It starts as an empty FileNode, so before any click
     * clickItem returns that placeholder rather than null.
     */
    private HdfsTree.FileNode currentFileNode = new HdfsTree.FileNode();

    /**
     * Written only by the double-click branch, just before a tree is built from it.
     */
    private String startPath = "/";

    /**
     * Used only by the ping-nodes menu action.
     */
    private HadoopCheckUtil hadoopCheckUtil = new HadoopCheckUtil();

    /**
     * Copy and move are two-step: these flags and sources are set by the copy/move actions and
     * consumed by the next single primary click. If both are armed, one click starts a copy and a
     * move to the same destination.
     */
    private boolean flagCopy = false;
    private HdfsTree.FileNode copySrc = null;
    private boolean flagMove = false;
    private HdfsTree.FileNode moveSrc = null;

    /**
     * The user is read before any tree can be loaded, because every HDFS call in the handlers
     * passes it.
     */
    public void initialize(URL location, ResourceBundle resources) {
        user = ConfigUtil.getInstance().get_ssh_user();

        // 日志
        new AppendLogThread(logarea).start();
        // 页面显示
        new AppendTextThread(infoarea).start();

        // The table starts without a root. Rows appear only after a toolbar load or a double-click
        // calls setRoot.
        initHdfsTreeTable();

        // setText replaces whatever the text thread may already have appended.
        infoarea.setText("配置文件位于  " + ConfigUtil.FILE_WHOLE_PATH
                + "    请修改参数");
    }

    /**
     * Binds each column to one string field of the row's FileNode and installs the mouse handler
     * that drives selection, copy/move destinations and double-click navigation.
     */
    private void initHdfsTreeTable() {
        // Each factory unwraps the row's TreeItem to its FileNode and wraps the field in a
        // read-only property, since the table never edits cells.
        tree_type.setCellValueFactory(param -> new ReadOnlyStringWrapper(
                param.getValue().getValue().type));
        tree_permission.setCellValueFactory(param -> new ReadOnlyStringWrapper(
                param.getValue().getValue().permission));
        tree_replication.setCellValueFactory(param -> new ReadOnlyStringWrapper(
                param.getValue().getValue().replication));
        tree_blockSize.setCellValueFactory(param -> new ReadOnlyStringWrapper(
                param.getValue().getValue().blockSize));
        tree_fileCount.setCellValueFactory(param -> new ReadOnlyStringWrapper(
                param.getValue().getValue().fileCount));
        tree_dirCount.setCellValueFactory(param -> new ReadOnlyStringWrapper(
                param.getValue().getValue().dirCount));
        tree_owner.setCellValueFactory(param -> new ReadOnlyStringWrapper(
                param.getValue().getValue().owner));
        tree_group.setCellValueFactory(param -> new ReadOnlyStringWrapper(
                param.getValue().getValue().group));
        tree_length.setCellValueFactory(param -> new ReadOnlyStringWrapper(
                param.getValue().getValue().length));
        tree_length2.setCellValueFactory(param -> new ReadOnlyStringWrapper(
                param.getValue().getValue().length2));
        tree_accessTime.setCellValueFactory(param -> new ReadOnlyStringWrapper(
                param.getValue().getValue().accessTime));
        tree_modificationTime.setCellValueFactory(param -> new ReadOnlyStringWrapper(
                param.getValue().getValue().modificationTime));
        tree_path.setCellValueFactory(param -> new ReadOnlyStringWrapper(
                param.getValue().getValue().pathSuffix));

        // The menu button lets the user hide columns. With the root hidden, only the items below
        // the root returned by HdfsTree are drawn.
        treeview_element.setTableMenuButtonVisible(true);
        treeview_element.setShowRoot(false);

        // 单击选中当前文件（并执行待定的复制/移动），双击以其为根重新加载
        treeview_element.addEventHandler(MouseEvent.MOUSE_CLICKED,
                (event) -> {
                    // The handler reads the selection model rather than the clicked cell, so a
                    // click that leaves the selection unchanged acts on the row that is still
                    // selected.
                    TreeItem<HdfsTree.FileNode> selecteditem = (TreeItem<HdfsTree.FileNode>) treeview_element
                            .getSelectionModel().getSelectedItem();
                    // The selection is null when no row has been selected yet, for example after
                    // the root was just replaced.
                    if (selecteditem == null) {
                        return;
                    }
                    // Updated for every click, any button and any count, before the branches
                    // below.
                    currentFileNode = selecteditem.getValue();

                    // Single primary click. The destination for any armed copy or move is this
                    // row.
                    if (event.getButton() == MouseButton.PRIMARY
                            && 1 == event.getClickCount()) {
                        try {
                            infoarea.setText("当前路径 "
                                    + currentFileNode.wholePath);

                            // The flag is cleared on the FX thread before the worker starts, so
                            // one arming yields exactly one copy even if the user keeps clicking.
                            if (flagCopy) {
                                flagCopy = false;

                                // The destination is the clicked row, even if another row is
                                // clicked before the thread runs.
                                Runnable runnable = () -> RequestUtil.copy(copySrc.wholePath,
                                        selecteditem.getValue().wholePath);
                                // Each operation runs on its own new thread and nothing waits for
                                // it. The tree is not reloaded afterwards.
                                Thread thread = new Thread(runnable);
                                thread.start();
                                // This message is shown as soon as the thread starts, not when the
                                // copy finishes.
                                Log.show("操作", "正在复制数据，请稍等......");
                            }

                            if (flagMove) {
                                flagMove = false;

                                Runnable runnable = () -> RequestUtil.move(moveSrc.wholePath,
                                        selecteditem.getValue().wholePath);
                                Thread thread = new Thread(runnable);
                                thread.start();
                                Log.show("操作", "正在移动数据，请稍等......");
                            }

                        } catch (Exception e) {
                            // On failure the whole view is replaced by one empty node, so the user
                            // must reload from a toolbar button.
                            treeview_element.setRoot(new TreeItem<>(
                                    new HdfsTree.FileNode()));
                            Log.show("错误", e.getLocalizedMessage());
                            log.error("", e);
                        }
                    }
                    // JavaFX delivers a count-1 click before the count-2 click, so the
                    // single-click branch has already run (and started any armed copy or move)
                    // when this branch runs.
                    if (event.getButton() == MouseButton.PRIMARY
                            && 2 == event.getClickCount()) {
                        startPath = currentFileNode.wholePath;
                        try {
                            // The tree is built synchronously on the FX thread, so the window does
                            // not respond until HdfsTree returns.
                            TreeItem<HdfsTree.FileNode> rootItem = new HdfsTree(
                                    startPath, user).get();
                            // The root is expanded because it is hidden. Otherwise no children
                            // would be visible.
                            rootItem.setExpanded(true);
                            treeview_element.setRoot(rootItem);
                        } catch (Exception e) {
                            treeview_element.setRoot(new TreeItem<>(
                                    new HdfsTree.FileNode()));
                            Log.show("错误", e.getLocalizedMessage());
                            log.error("", e);
                        }
                    }
                });

    }

    /**
     * Loads the tree from "/" regardless of the current selection.
     */
    public void on_tooblar_rootdir(MouseEvent event) {
        try {
            TreeItem<HdfsTree.FileNode> rootItem = new HdfsTree("/", user).get();
            rootItem.setExpanded(true);
            treeview_element.setRoot(rootItem);
        } catch (Exception e) {
            treeview_element.setRoot(new TreeItem<>(
                    new HdfsTree.FileNode()));
            Log.show("错误", e.getLocalizedMessage());
            log.error("", e);
        }
    }

    /**
     * Asks RequestUtil for the user's home directory (queried with "/" and the user) and roots the
     * tree there.
     */
    public void on_tooblar_homedir(MouseEvent event) {
        try {
            TreeItem<HdfsTree.FileNode> rootItem = new HdfsTree(
                    new RequestUtil().getHomeDirectory("/", user), user)
                    .get();
            rootItem.setExpanded(true);
            treeview_element.setRoot(rootItem);
        } catch (Exception e) {
            treeview_element.setRoot(new TreeItem<>(
                    new HdfsTree.FileNode()));
            Log.show("错误", e.getLocalizedMessage());
            log.error("", e);
        }
    }

    @FXML
    public void on_toolbar_upload(MouseEvent actionEvent) {
        Log.show("错误", "很懒，没实现");
        log.error("", "on_toolbar_upload");
    }

    @FXML
    public void on_treeTable_download(MouseEvent actionEvent) {
        Log.show("错误", "很懒，没实现");
        log.error("", "on_treeTable_download");
    }

    /**
     * Only records the source. The transfer starts on the next single primary click, whose row
     * becomes the destination.
     */
    @FXML
    public void on_toolbar_copy(MouseEvent actionEvent) {
        HdfsTree.FileNode fileNode = clickItem();
        if (fileNode == null) {
            return;
        }

        copySrc = fileNode;
        flagCopy = true;
    }

    /**
     * Menu variants pass a null event. The toolbar handlers never read their event parameter, so
     * this is harmless.
     */
    @FXML
    public void on_menubar_copy(ActionEvent actionEvent) {
        on_toolbar_copy(null);
    }

    /**
     * Same two-step arming as copy, consumed by the click handler's move branch.
     */
    @FXML
    public void on_toolbar_move(MouseEvent actionEvent) {
        HdfsTree.FileNode fileNode = clickItem();
        if (fileNode == null) {
            return;
        }

        moveSrc = fileNode;
        flagMove = true;
    }

    @FXML
    public void on_menubar_move(ActionEvent actionEvent) {
        on_toolbar_move(null);
    }

    /**
     * Previews a file's contents. Rows whose type equals HdfsTree.FileNode.type_mulu, compared
     * ignoring case, are refused before any request is made.
     */
    @FXML
    public void on_toolbar_more(MouseEvent actionEvent) {
        HdfsTree.FileNode fileNode = clickItem();
        if (fileNode == null) {
            return;
        }
        if (fileNode.type.equalsIgnoreCase(HdfsTree.FileNode.type_mulu)) {
            Log.show("错误", "目录无法预览数据");
            log.error("", "on_toolbar_more");
            return;
        }

        // Cleared first so the area holds only what arrives after the preview starts.
        infoarea.setText("");

        // fileNode is effectively final, so the thread keeps this node even if another row is
        // clicked meanwhile.
        Thread thread = new Thread() {
            @Override
            public void run() {
                RequestUtil.more(fileNode.wholePath);
            }
        };
        thread.start();
        Log.show("操作", "正在查询数据，请稍等......");
    }

    /**
     * Asks for confirmation before reading the selection. The result is reported, but the tree is
     * not reloaded, so a deleted row stays visible until the next load.
     */
    @FXML
    public void on_toolbar_delete(MouseEvent actionEvent) {
        if (DialogUtil.showConfirmDialog("确定删除该项目吗？")) {
            HdfsTree.FileNode fileNode = clickItem();
            try {
                boolean delete = new RequestUtil().delete(
                        fileNode.wholePath, user);
                Log.show("操作", "删除" + (delete ? "成功" : "失败"));
            } catch (Exception e) {
                treeview_element.setRoot(new TreeItem<>(
                        new HdfsTree.FileNode()));
                Log.show("错误", e.getLocalizedMessage());
                log.error("", e);
            }
        }
    }

    @FXML
    public void on_menubar_delete(ActionEvent actionEvent) {
        on_toolbar_delete(null);
    }

    /**
     * A cancelled or empty dialog does nothing. Otherwise the directory is created under the
     * selected row's path, or under "/" if clickItem returns null.
     */
    @FXML
    public void on_toolbar_createdir(MouseEvent actionEvent) {
        String dirName = DialogUtil.showInputDialog("目录名称", "请输入");

        if (!Strings.isNullOrEmpty(dirName)) {
            HdfsTree.FileNode fileNode = clickItem();
            try {
                String newPath = fileNode != null ? fileNode.wholePath : "/";
                // Avoids a double slash. For example, "/" + "logs" gives "/logs", while "/data"
                // gives "/data" + "/" + "logs" = "/data/logs".
                if (newPath.endsWith("/")) {
                    newPath += dirName;
                } else {
                    newPath += "/" + dirName;
                }

                // The selected row is used as the parent even if it is a file. The dirPermission
                // default is "755".
                boolean mkdirs = new RequestUtil().mkdirs(
                        newPath, user, dirPermission);
                Log.show("操作", "创建目录" + (mkdirs ? "成功" : "失败"));

            } catch (Exception e) {
                treeview_element.setRoot(new TreeItem<>(
                        new HdfsTree.FileNode()));
                Log.show("错误", e.getLocalizedMessage());
                log.error("", e);
            }
        }
    }

    @FXML
    public void on_menubar_createdir(ActionEvent actionEvent) {
        on_toolbar_createdir(null);
    }

    /**
     * A cancelled or empty name does nothing. The entry keeps its parent and takes only the new
     * name.
     */
    @FXML
    public void on_toolbar_rename(MouseEvent actionEvent) {
        String dirName = DialogUtil.showInputDialog("新名称", "请输入");

        if (!Strings.isNullOrEmpty(dirName)) {
            HdfsTree.FileNode fileNode = clickItem();
            if (fileNode == null) {
                return;
            }

            try {
                // The new path is StringUtil.basePath(wholePath) followed directly by the entered
                // name. No separator is added here.
                String basePath = StringUtil.basePath(fileNode.wholePath);
                boolean rename = new RequestUtil().rename(
                        fileNode.wholePath, user, basePath + dirName);
                Log.show("操作", "重命名" + (rename ? "成功" : "失败"));

            } catch (Exception e) {
                treeview_element.setRoot(new TreeItem<>(
                        new HdfsTree.FileNode()));
                Log.show("错误", e.getLocalizedMessage());
                log.error("", e);
            }
        }
    }

    @FXML
    public void on_menubar_rename(ActionEvent actionEvent) {
        on_toolbar_rename(null);
    }

    /**
     * The count is passed on as the raw dialog string. Nothing here checks that it is numeric.
     */
    @FXML
    public void on_toolbar_setreplication(MouseEvent actionEvent) {
        String replica = DialogUtil.showInputDialog("副本数", "请输入");

        if (!Strings.isNullOrEmpty(replica)) {
            HdfsTree.FileNode fileNode = clickItem();
            if (fileNode == null) {
                return;
            }

            try {
                boolean setReplication = new RequestUtil().setReplication(
                        fileNode.wholePath, user, replica);
                Log.show("操作", "修改副本数" + (setReplication ? "成功" : "失败"));

            } catch (Exception e) {
                treeview_element.setRoot(new TreeItem<>(
                        new HdfsTree.FileNode()));
                Log.show("错误", e.getLocalizedMessage());
                log.error("", e);
            }
        }

    }

    @FXML
    public void on_menubar_setreplication(ActionEvent actionEvent) {
        on_toolbar_setreplication(null);
    }

    /**
     * The call's result is not inspected, so the success message appears whenever no exception is
     * thrown.
     */
    @FXML
    public void on_toolbar_setpermission(MouseEvent actionEvent) {
        String permission = DialogUtil.showInputDialog("权限", "请输入");

        if (!Strings.isNullOrEmpty(permission)) {
            HdfsTree.FileNode fileNode = clickItem();
            if (fileNode == null) {
                return;
            }

            try {
                new RequestUtil().setPermission(
                        fileNode.wholePath, user, permission);
                Log.show("操作", "修改权限成功");

            } catch (Exception e) {
                treeview_element.setRoot(new TreeItem<>(
                        new HdfsTree.FileNode()));
                Log.show("错误", e.getLocalizedMessage());
                log.error("", e);
            }
        }

    }

    @FXML
    public void on_menubar_setpermission(ActionEvent actionEvent) {
        on_toolbar_setpermission(null);
    }

    /**
     * Both checks run synchronously on the FX thread, one after the other. The second result is
     * appended on a new line using Const.NL.
     */
    @FXML
    public void on_menubar_cluster_pingnodes(ActionEvent actionEvent) {
        infoarea.setText("检查windows的hosts文件，检查结果"
                + hadoopCheckUtil.checkWindowsHosts());
        infoarea.appendText(Const.NL + "检查ping节点，检查结果"
                + hadoopCheckUtil.checkPingNode());
    }

    /**
     * Cluster-wide check on a background thread. No selection is needed.
     */
    @FXML
    public void on_menubar_cluster_checkhadoop(ActionEvent actionEvent) {
        infoarea.setText("");
        Thread thread = new Thread() {
            @Override
            public void run() {
                RequestUtil.clusterCheckHadoop();
            }
        };
        thread.start();

        Log.show("操作", "正在检查hadoop，请稍等......");
    }

    /**
     * Delegates to on_toolbar_jps, which also returns early if clickItem gives null.
     */
    @FXML
    public void on_menubar_cluster_jps(ActionEvent actionEvent) {
        on_toolbar_jps(null);
    }

    @FXML
    public void on_menubar_cluster_path(ActionEvent actionEvent) {
        on_toolbar_path(null);
    }

    /**
     * Start, stop, report and topology follow one pattern: clear infoarea, run one RequestUtil
     * call on a new thread, then post a status message.
     */
    @FXML
    public void on_menubar_hdfs_start(ActionEvent actionEvent) {
        infoarea.setText("");
        Thread thread = new Thread() {
            @Override
            public void run() {
                RequestUtil.hdfsStart();
            }
        };
        thread.start();

        Log.show("操作", "正在启动HDFS，请稍等......");
    }

    @FXML
    public void on_menubar_hdfs_stop(ActionEvent actionEvent) {
        infoarea.setText("");
        Thread thread = new Thread() {
            @Override
            public void run() {
                RequestUtil.hdfsStop();
            }
        };
        thread.start();

        Log.show("操作", "正在关闭HDFS，请稍等......");
    }

    @FXML
    public void on_menubar_hdfs_report(ActionEvent actionEvent) {
        infoarea.setText("");
        Thread thread = new Thread() {
            @Override
            public void run() {
                RequestUtil.hdfsReport();
            }
        };
        thread.start();

        Log.show("操作", "正在检查数据，请稍等......");
    }
    @FXML
    public void on_menubar_hdfs_topology(ActionEvent actionEvent) {
        infoarea.setText("");
        Thread thread = new Thread() {
            @Override
            public void run() {
                RequestUtil.hdfsTopology();
            }
        };
        thread.start();

        Log.show("操作", "正在检查数据，请稍等......");
    }

    /**
     * Runs fsck on the selected path, captured before the thread starts.
     */
    @FXML
    public void on_menubar_hdfs_fsck(ActionEvent actionEvent) {
        HdfsTree.FileNode fileNode = clickItem();
        if (fileNode == null) {
            return;
        }

        infoarea.setText("");
        Thread thread = new Thread() {
            @Override
            public void run() {
                RequestUtil.hdfsFsck(fileNode.wholePath);
            }
        };
        thread.start();

        Log.show("操作", "正在检查数据，请稍等......");
    }

    /**
     * The selected node is required but unused. Only the "get", "enter" or "leave" argument
     * differs between the three safemode actions.
     */
    @FXML
    public void on_menubar_hdfs_safemode_get(ActionEvent actionEvent) {
        HdfsTree.FileNode fileNode = clickItem();
        if (fileNode == null) {
            return;
        }

        infoarea.setText("");
        Thread thread = new Thread() {
            @Override
            public void run() {
                RequestUtil.hdfsSafemode("get");
            }
        };
        thread.start();

        Log.show("操作", "正在检查安全模式，请稍等......");
    }

    @FXML
    public void on_menubar_hdfs_safemode_enter(ActionEvent actionEvent) {
        HdfsTree.FileNode fileNode = clickItem();
        if (fileNode == null) {
            return;
        }

        infoarea.setText("");
        Thread thread = new Thread() {
            @Override
            public void run() {
                RequestUtil.hdfsSafemode("enter");
            }
        };
        thread.start();

        Log.show("操作", "正在检查安全模式，请稍等......");
    }

    @FXML
    public void on_menubar_hdfs_safemode_leave(ActionEvent actionEvent) {
        HdfsTree.FileNode fileNode = clickItem();
        if (fileNode == null) {
            return;
        }

        infoarea.setText("");
        Thread thread = new Thread() {
            @Override
            public void run() {
                RequestUtil.hdfsSafemode("leave");
            }
        };
        thread.start();

        Log.show("操作", "正在检查安全模式，请稍等......");
    }

    @FXML
    public void on_menubar_yarn_start(ActionEvent actionEvent) {
        infoarea.setText("");
        Thread thread = new Thread() {
            @Override
            public void run() {
                RequestUtil.yarnStart();
            }
        };
        thread.start();

        Log.show("操作", "正在启动yarn，请稍等......");
    }

    @FXML
    public void on_menubar_yarn_stop(ActionEvent actionEvent) {
        infoarea.setText("");
        Thread thread = new Thread() {
            @Override
            public void run() {
                RequestUtil.yarnStop();
            }
        };
        thread.start();

        Log.show("操作", "正在关闭yarn，请稍等......");
    }

    /**
     * Opens a modal window showing where the config file is. The window blocks until it is closed.
     */
    @FXML
    public void on_tooblar_params(MouseEvent event) {
        new PopupWin().display("参数配置");
    }

    @FXML
    public void on_menubar_params(ActionEvent actionEvent) {
        on_tooblar_params(null);
    }

    /**
     * Only reloads ConfigUtil. The user field was copied in initialize and is not re-read here.
     */
    @FXML
    public void on_menubar_loadparams(ActionEvent actionEvent) {
        ConfigUtil.getInstance().reload();
    }

    /**
     * Counts the selected file on a background thread, using its wholePath captured at call time.
     */
    @FXML
    public void on_toolbar_wc(MouseEvent actionEvent) {
        HdfsTree.FileNode fileNode = clickItem();
        if (fileNode == null) {
            return;
        }

        infoarea.setText("");
        Thread thread = new Thread() {
            @Override
            public void run() {
                RequestUtil.hdfsWc(fileNode.wholePath);
            }
        };
        thread.start();

        Log.show("操作", "正在统计数据，请稍等......");
    }

    @FXML
    public void on_menubar_wc(ActionEvent actionEvent) {
        on_toolbar_wc(null);
    }

    /**
     * Requires a selected node but does not pass it on. RequestUtil.clusterJps takes no arguments.
     */
    @FXML
    public void on_toolbar_jps(MouseEvent actionEvent) {
        HdfsTree.FileNode fileNode = clickItem();
        if (fileNode == null) {
            return;
        }

        infoarea.setText("");
        Thread thread = new Thread() {
            @Override
            public void run() {
                RequestUtil.clusterJps();
            }
        };
        thread.start();

        Log.show("操作", "正在检查数据，请稍等......");
    }

    /**
     * Same pattern as jps, but no status message is posted.
     */
    @FXML
    public void on_toolbar_path(MouseEvent actionEvent) {
        HdfsTree.FileNode fileNode = clickItem();
        if (fileNode == null) {
            return;
        }

        infoarea.setText("");
        Thread thread = new Thread() {
            @Override
            public void run() {
                RequestUtil.clusterPath();
            }
        };
        thread.start();
    }

    /**
     * Returns the last clicked node rather than the live selection, so keyboard selection changes
     * are not seen here.
     */
    private HdfsTree.FileNode clickItem() {
        return currentFileNode;
    }

    /**
     * Clears only the log area. Entries still queued keep arriving from AppendLogThread.
     */
    @FXML
    public void on_logarea_clear(ActionEvent actionEvent) {
        logarea.setText("");
    }

    /**
     * Inner class, so it needs a MainController instance. It shows a read-only hint rather than an
     * editable settings form.
     */
    public class PopupWin {
        public void display(String title) {
            Stage window = new Stage();

            window.setTitle(title);
            // 指定为一个模态窗口
            window.initModality(Modality.APPLICATION_MODAL);
            window.setMinWidth(300);
            window.setMinHeight(200);

            TextArea textArea = new TextArea("配置文件位于"
                    + ConfigUtil.FILE_WHOLE_PATH);

            // Spacing of 5 between children. The text area is the only child.
            VBox layout = new VBox(5);
            layout.getChildren().addAll(textArea);
            layout.setAlignment(Pos.TOP_CENTER);

            Scene scene = new Scene(layout);

            window.setScene(scene);
            // showAndWait blocks the calling FX handler until the user closes the window, as
            // required by APPLICATION_MODAL.
            window.showAndWait();
        }
    }

    /**
     * Polls Log.getLog in an endless loop without sleeping and forwards each non-null entry to the
     * FX thread, because TextArea must only be changed there.
     */
    public static class AppendLogThread extends Thread {
        private TextArea textarea_log;

        public AppendLogThread(TextArea textarea_log) {
            this.textarea_log = textarea_log;
        }

        public void run() {
            Log log = null;
            while (true) {
                log = Log.getLog();
                if (log != null) {
                    // The timestamp is taken when the entry is dequeued, not when it was logged. A
                    // result line looks like "14:03:27  【操作】  message" followed by CRLF.
                    Date d = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                    // log is reassigned each loop, so it is copied to a final local before the
                    // lambda captures it.
                    final Log logMsg = log;
                    Platform.runLater(() ->
                            textarea_log.appendText(
                                    String.format("%s  【%s】  %s\r\n",
                                            sdf.format(d), logMsg.type, logMsg.msg)
                            ));
                }
            }
        }
    }

    /**
     * Like AppendLogThread but polls Log.getText and appends msg unchanged, with no timestamp or
     * line break, so producers must supply their own newlines.
     */
    public static class AppendTextThread extends Thread {
        private TextArea textarea_log;

        public AppendTextThread(TextArea textarea_log) {
            this.textarea_log = textarea_log;
        }

        public void run() {
            Log log = null;
            while (true) {
                log = Log.getText();
                if (log != null) {
                    final Log logMsg = log;
                    Platform.runLater(() ->
                            textarea_log.appendText(logMsg.msg));
                }
            }
        }
    }

    /**
     * Builds a 16x16 icon from the classpath resource under img/icon/. For example, "folder.png"
     * loads "img/icon/folder.png". A new ImageView is made on each call because a JavaFX node can
     * sit in only one place in the scene graph.
     */
    public static ImageView getIcon(String iconpath) {
        ImageView folderIcon = new ImageView();
        Image folderImage = new Image(FileUtil.getStaticFromResource(
                "img/icon/" + iconpath));
        folderIcon.setImage(folderImage);
        folderIcon.setFitWidth(16);
        folderIcon.setFitHeight(16);
        return folderIcon;
    }
}
