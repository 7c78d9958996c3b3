/*
 * Drives the opened application window against a one-node cluster by firing menu items and tool
 * bar buttons, then waiting for the commands' output in the info or log area. One window is shared
 * by every test and is opened once in the BeforeAll method, so tests see each other's side
 * effects. Setting changes go through withSetting, which edits the settings file, reloads it
 * through the menu and restores the original lines afterwards. The hive, hbase and sftp tests call
 * RequestUtil directly and check the text or files those calls leave behind.
 */
package cn.qualator.tools;

import static cn.qualator.tools.AppWindow.waitFor;
import static cn.qualator.tools.AppWindow.waitText;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import cn.qualator.tools.util.ConfigUtil;
import cn.qualator.tools.util.RequestUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class ClusterJobsTest {

    static AppWindow app;

    @BeforeAll
    static void open() throws Exception {
        app = AppWindow.open();
        // Opening the root listing and selecting its '.' row gives the window a current selection
        // before any test runs.
        app.tool("根目录");
        app.done();
        app.row(".", 1);
    }

    /** Fires each menu item or tool bar button and waits for its output in the info area. */
    private void expect(String text, String... menuThenTool) throws Exception {
        // The first name is fired as a menu item and the second, if given, as a tool bar button,
        // and both must produce the text; an empty array fails at index 0.
        app.menu(menuThenTool[0]);
        waitText(app.infoarea, text);
        if (menuThenTool.length > 1) {
            app.tool(menuThenTool[1]);
            waitText(app.infoarea, text);
        }
    }

    @Test
    void jpsAndPathOfTheNode() throws Exception {
        expect("Jps", "jps", "jps");
        expect("hadoop-home/bin", "PATH", "PATH");
    }

    @Test
    void hdfsAndYarnStartAndStop() throws Exception {
        expect("start-dfs.sh (stand-in", "启动HDFS");
        expect("stop-dfs.sh (stand-in", "关闭HDFS");
        expect("mr-jobhistory-daemon.sh (stand-in, no real service here) start historyserver", "启动YARN");
        expect("mr-jobhistory-daemon.sh (stand-in, no real service here) stop historyserver", "关闭YARN");
    }

    @Test
    void reportTopologyAndFsck() throws Exception {
        expect("Live datanodes (1)", "状态报告");
        expect("Rack: /default-rack", "拓扑结构");
        expect("The filesystem under path '/' is HEALTHY", "检查路径");
    }

    @Test
    void safeModeEnterGetLeave() throws Exception {
        expect("Safe mode is ON", "进入安全模式");
        expect("Safe mode is ON", "查看安全模式");
        expect("Safe mode is OFF", "离开安全模式");
    }

    /** Adds the setting line to the settings file, reloads it through the menu and checks; then restores it. */
    private void withSetting(String line, Executable check) throws Throwable {
        Path settings = ConfigUtil.FILE_WHOLE_PATH.toPath();
        // The original lines are read before appending, so the finally block can write them back
        // and reload even when the check fails.
        List<String> lines = Files.readAllLines(settings);
        try {
            Files.write(settings, List.of(line), StandardOpenOption.APPEND);
            app.menu("重新加载参数");
            app.done();
            check.execute();
        } finally {
            Files.write(settings, lines);
            // Reloading after the restore puts the shared ConfigUtil instance back on the original
            // values for the tests that follow.
            ConfigUtil.getInstance().reload();
        }
    }

    @Test
    void checkNodesReportsHostsFileAndPing() throws Throwable {
        // With hadoop.nodes=localhost the hosts-file check fails while the ping check succeeds;
        // the next wait reads the same run's output.
        expect("检查windows的hosts文件，检查结果 失败，原因是 节点localhost不在windows的hosts文件中", "检查节点");
        waitText(app.infoarea, "检查ping节点，检查结果 ok");
        withSetting("hadoop.nodes=localhost,no-such-node.example",
                () -> expect("检查ping节点，检查结果 失败，原因是 ping no-such-node.example失败", "检查节点"));
    }

    @Test
    void checkHadoopListsTheHomeOrSaysItIsMissing() throws Throwable {
        expect("core-site.xml", "检查hadoop");
        waitText(app.infoarea, "start-dfs.sh");
        waitText(app.infoarea, "hdfs");
        withSetting("hadoop.home=/no/such/hadoop",
                () -> expect("/no/such/hadoop/sbin': No such file or directory", "检查hadoop"));
    }

    @Test
    void commandsRunOnlyOnANodeWhoseHostKeyIsKnown() throws Exception {
        Path knownHosts = Paths.get(Const.getUserHome(), ".ssh", "known_hosts");
        Path aside = knownHosts.resolveSibling("known_hosts.aside");
        // With known_hosts moved aside, the SSH connection meets an unknown host key, which the
        // log reports as rejected; the finally block moves the file back so later tests can
        // connect.
        Files.move(knownHosts, aside);
        try {
            app.menu("jps");
            waitText(app.logarea, "reject HostKey: 127.0.0.1");
        } finally {
            Files.move(aside, knownHosts);
        }
    }

    @Test
    void hiveAndHbaseCallsReachTheNode() throws Exception {
        RequestUtil.hiveTableDesc("users");
        waitText(app.infoarea, "hive (stand-in, no real service here) -e describe extended users");
        // Each log file is deleted first, so waitFor passes only once the call has written it
        // afresh with the expected start or stop line.
        for (String[] call : new String[][]{{"start", "/tmp/start_hbase.log"}, {"stop", "/tmp/stop_hbase.log"}}) {
            File log = new File(call[1]);
            log.delete();
            if (call[0].equals("start")) {
                RequestUtil.hbaseStart();
            } else {
                RequestUtil.hbaseStop();
            }
            waitFor(call[1], () -> log.exists() && Files.readString(log.toPath()).contains(call[0] + "-hbase.sh (stand-in"));
        }
    }

    @Test
    void sftpGetFetchesTheProfile() throws Exception {
        File fetched = new File(Const.getTempHome(), "profile");
        // Deleting the target first keeps an earlier copy from passing the byte comparison with
        // /etc/profile.
        fetched.delete();
        RequestUtil.main(new String[0]);
        assertArrayEquals(Files.readAllBytes(Paths.get("/etc/profile")), Files.readAllBytes(fetched.toPath()));
    }
}
