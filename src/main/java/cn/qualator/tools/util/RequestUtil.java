/*
 * Drives a Hadoop cluster in two ways. The WebHDFS methods build a URL from BASE, the
 * UTF-8-encoded path, an op parameter and an optional user.name, send it synchronously through
 * get, and read one field from the JSON reply with json-lib. The shell methods single-quote their
 * arguments with shellQuote and pass a command string to runShell, which returns at once while a
 * new thread runs the command over SSH on the configured host. That thread streams the command's
 * stdout into Log's text queue and posts the command and any error to Log's message queue. ftp_get
 * fetches one remote file over SFTP.
 */
package cn.qualator.tools.util;

import cn.qualator.tools.Const;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Executors;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestUtil {

    private static final Logger log = LoggerFactory.getLogger(RequestUtil.class);
    private static ListeningExecutorService executorService = MoreExecutors.listeningDecorator(Executors.newCachedThreadPool());

    /**
     * Set once in the constructor, so a RequestUtil created before the configuration changes keeps
     * the old host and port.
     */
    public final String BASE; //"前缀"

    public RequestUtil() {
        BASE = "http://" + ConfigUtil.getInstance().getNameNode_http_host() + ":" + ConfigUtil.getInstance().getNameNode_http_port() + "/webhdfs/v1";
    }

    public List<JSONObject> listStatus(String path, String user) throws Exception {
        // These asserts are checked only when assertions are enabled with -ea; otherwise a null or
        // empty path goes straight on to encodePath.
        assert !Strings.isNullOrEmpty(path);
        List<JSONObject> result = Lists.newArrayList();
        // For example, the path "/user/a b" gives BASE + "/user/a%20b?op=liststatus".
        String url = BASE + encodePath(path) + "?op=liststatus";
        // user.name is added only when a user is given; without it the request carries no user
        // parameter.
        if (!Strings.isNullOrEmpty(user)) {
            url += "&user.name=" + user;
        }
        String dataString = get(url);
        // An empty body, or one mentioning FileNotFoundException, is reported as a missing path
        // instead of being parsed.
        if (Strings.isNullOrEmpty(dataString) || dataString.contains("FileNotFoundException")) {
            throw new RuntimeException("没有找到文件" + path);
        } else {
            JSONObject jsonObject = JSONObject.fromObject(dataString);
            // The reply has the shape {"FileStatuses":{"FileStatus":[...]}}. Entries are copied in
            // reply order, so an empty directory yields an empty list.
            JSONArray jsonArray = jsonObject.getJSONObject("FileStatuses").getJSONArray("FileStatus");
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                result.add(object);
            }
            return result;
        }
    }

    public JSONObject getFileStatus(String path, String user) throws Exception {
        assert !Strings.isNullOrEmpty(path);
        String url = BASE + encodePath(path) + "?op=GETFILESTATUS";
        if (!Strings.isNullOrEmpty(user)) {
            url += "&user.name=" + user;
        }
        String s = get(url);
        return JSONObject.fromObject(s).getJSONObject("FileStatus");
    }

    public JSONObject getContentSummary(String path, String user) throws Exception {
        assert !Strings.isNullOrEmpty(path);
        String url = BASE + encodePath(path) + "?op=GETCONTENTSUMMARY";
        if (!Strings.isNullOrEmpty(user)) {
            url += "&user.name=" + user;
        }
        String s = get(url);
        return JSONObject.fromObject(s).getJSONObject("ContentSummary");
    }

    public boolean delete(String path, String user) throws Exception {
        assert !Strings.isNullOrEmpty(path);
        // With recursive=true, a non-empty directory is removed together with its contents.
        String url = BASE + encodePath(path) + "?op=DELETE&recursive=true";
        if (!Strings.isNullOrEmpty(user)) {
            url += "&user.name=" + user;
        }
        String s = get(url, "DELETE");//{"boolean":true}
        return JSONObject.fromObject(s).getBoolean("boolean");
    }

    public boolean mkdirs(String path, String user, String permission) throws Exception {
        assert !Strings.isNullOrEmpty(path);
        // The permission string, such as "755", is appended as given without encoding.
        String url = BASE + encodePath(path) + "?op=MKDIRS&permission=" + permission;
        if (!Strings.isNullOrEmpty(user)) {
            url += "&user.name=" + user;
        }
        String s = get(url, "PUT");//{"boolean":true}
        return JSONObject.fromObject(s).getBoolean("boolean");
    }

    public boolean rename(String path, String user, String newPath) throws Exception {
        assert !Strings.isNullOrEmpty(path);
        // The destination goes through the same encoding as the source, so its slashes stay
        // literal in the query value.
        String url = BASE + encodePath(path) + "?op=RENAME&destination=" + encodePath(newPath);
        if (!Strings.isNullOrEmpty(user)) {
            url += "&user.name=" + user;
        }
        String s = get(url, "PUT");//{"boolean":true}
        return JSONObject.fromObject(s).getBoolean("boolean");
    }

    public void setPermission(String path, String user, String permission) throws Exception {
        assert !Strings.isNullOrEmpty(path);
        String url = BASE + encodePath(path) + "?op=SETPERMISSION&permission=" + permission;
        if (!Strings.isNullOrEmpty(user)) {
            url += "&user.name=" + user;
        }
        get(url, "PUT");
    }

    public boolean setReplication(String path, String user, String replica) throws Exception {
        assert !Strings.isNullOrEmpty(path);
        String url = BASE + encodePath(path) + "?op=SETREPLICATION&replication=" + replica;
        if (!Strings.isNullOrEmpty(user)) {
            url += "&user.name=" + user;
        }
        String s = get(url, "PUT");//{"boolean":true}
        return JSONObject.fromObject(s).getBoolean("boolean");
    }

    public String getHomeDirectory(String path, String user) throws Exception {
        assert !Strings.isNullOrEmpty(path);
        String url = BASE + encodePath(path) + "?op=GETHOMEDIRECTORY";
        if (!Strings.isNullOrEmpty(user)) {
            url += "&user.name=" + user;
        }
        String s = get(url);
        return JSONObject.fromObject(s).getString("Path");
    }

    public String getTrashRoot(String path, String user) throws Exception {
        assert !Strings.isNullOrEmpty(path);
        String url = BASE + encodePath(path) + "?op=GETTRASHROOT";
        if (!Strings.isNullOrEmpty(user)) {
            url += "&user.name=" + user;
        }
        String s = get(url);
        return JSONObject.fromObject(s).getString("Path");
    }

    //字数统计
    public static void hdfsWc(String path) {
        assert !Strings.isNullOrEmpty(path);
        // The header line is echoed first, and then the file's bytes are piped through wc. The
        // result arrives later in Log's text queue, because runShell returns before the command
        // finishes.
        runShell("echo '    lines   words   bytes';hdfs dfs -cat " + shellQuote(path) + " |wc");
    }

    //显示hdfs文件第1-100行
    public static void more(String path) {
        assert !Strings.isNullOrEmpty(path);
        runShell("hdfs dfs -text " + shellQuote(path) + " |head -100");
    }

    //复制
    public static void copy(String srcPath, String dstPath) {
        assert !Strings.isNullOrEmpty(srcPath);
        assert !Strings.isNullOrEmpty(dstPath);
        runShell("hdfs dfs -cp -f " + shellQuote(srcPath) + " " + shellQuote(dstPath));
    }

    //移动
    public static void move(String srcPath, String dstPath) {
        assert !Strings.isNullOrEmpty(srcPath);
        assert !Strings.isNullOrEmpty(dstPath);
        runShell("hdfs dfs -mv " + shellQuote(srcPath) + " " + shellQuote(dstPath));
    }

    //hive[表]描述
    public static void hiveTableDesc(String tbl_name) {
        assert !Strings.isNullOrEmpty(tbl_name);
        // The whole HiveQL statement, table name included, becomes one single-quoted argument to
        // hive -e.
        runShell("hive -e " + shellQuote("describe extended " + tbl_name));
    }

    //jps
    public static void clusterJps() {
        runShell("jps");
    }

    //检查所有节点的path环境变量
    public static void clusterPath() {
        // $PATH is expanded by the remote shell after the profile files are sourced, so it shows
        // the login PATH on the configured SSH host.
        runShell("echo $PATH");
    }

    //检查hadoop目录，目录不存在时显示错误
    public static void clusterCheckHadoop() {
        String home = ConfigUtil.getInstance().get_hadoop_home();
        // 2>&1 folds ls errors for missing directories into stdout, so they reach Log's text queue
        // instead of the local System.err.
        runShell("ls -l " + shellQuote(home + "/bin") + " " + shellQuote(home + "/sbin") + " " + shellQuote(home + "/etc/hadoop") + " 2>&1");
    }

    //hdfs启动
    public static void hdfsStart() {
        runShell("start-dfs.sh");
    }

    //hdfs停止
    public static void hdfsStop() {
        runShell("stop-dfs.sh");
    }

    //hdfs状态
    public static void hdfsReport() {
        runShell("hadoop dfsadmin -report");
    }

    //hdfs拓扑结构
    public static void hdfsTopology() {
        runShell("hadoop dfsadmin -printTopology");
    }

    //检查path
    public static void hdfsFsck(String path) {
        assert !Strings.isNullOrEmpty(path);
        runShell("hdfs fsck " + shellQuote(path));
    }

    //安全模式 get/leave/enter
    public static void hdfsSafemode(String s) {
        assert !Strings.isNullOrEmpty(s);
        // s is passed through quoted, for example get, leave or enter.
        runShell("hadoop dfsadmin -safemode  " + shellQuote(s));
    }

    //yarn启动
    public static void yarnStart() {
        // Because of the semicolon, the history server command runs even if start-yarn.sh fails.
        runShell("start-yarn.sh;mr-jobhistory-daemon.sh  start historyserver");
    }

    //yarn停止
    public static void yarnStop() {
        runShell("stop-yarn.sh;mr-jobhistory-daemon.sh  stop historyserver");
    }

    //hbase启动
    public static void hbaseStart() {
        // nohup with a trailing & puts the script in the background with its output going to a
        // /tmp log, so the channel closes quickly and none of the script's output reaches Log.
        runShell("nohup start-hbase.sh>/tmp/start_hbase.log 2>&1 &");
    }

    //hbase停止
    public static void hbaseStop() {
        runShell("nohup stop-hbase.sh>/tmp/stop_hbase.log 2>&1 &");
    }

    private static String get(String urlPath) throws Exception {
        // A null method makes the two-argument get send a GET request.
        return get(urlPath, null);
    }

    /**
     * An empty or null method means GET; otherwise the given verb, such as PUT or DELETE, is used.
     * The body is read line by line and joined without newlines, which still parses as JSON. Any
     * failure, including an error status reported by getInputStream, is printed and rethrown as a
     * RuntimeException.
     */
    private static String get(String urlPath, String method) throws Exception {
        assert !Strings.isNullOrEmpty(urlPath);
        StringBuilder result = new StringBuilder();
        try {
            URL url = new URL(urlPath);
            HttpURLConnection connect = (HttpURLConnection) url.openConnection();
            if (Strings.isNullOrEmpty(method)) {
                connect.setRequestMethod("GET");
            } else {
                connect.setRequestMethod(method);
            }
            connect.connect();
            InputStream isString = connect.getInputStream();
            BufferedReader isRead = new BufferedReader(new InputStreamReader(isString, StandardCharsets.UTF_8));
            String str = "";
            while ((str = isRead.readLine()) != null) {
                result.append(str);
            }
            isString.close();
            connect.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return result.toString();
    }

    //路径按UTF-8转义，保留"/"
    private static String encodePath(String path) {
        // For example, "/d/a b+c" encodes to "%2Fd%2Fa+b%2Bc", then becomes "%2Fd%2Fa%20b%2Bc",
        // then "/d/a%20b%2Bc". A literal plus is already %2B before the replace, so only spaces
        // become %20.
        return URLEncoder.encode(path, StandardCharsets.UTF_8).replace("+", "%20").replace("%2F", "/");
    }

    private static String shellQuote(String arg) {
        // Each embedded quote closes the quoting, adds an escaped quote and reopens it, so "it's"
        // becomes 'it'\''s' and the shell sees one word.
        return "'" + arg.replace("'", "'\\''") + "'";
    }

    private static void runShell(String cmd) {
        // Each call starts its own unpooled thread with its own SSH session, so concurrent
        // commands can interleave their output in the text queue.
        Runnable runnable = () -> _runShell(cmd);
        new Thread(runnable).start();
    }

    private static void _runShell(String cmd) {
        // Connection settings are read on every call, so configuration changes take effect with
        // the next command.
        String sshHost = ConfigUtil.getInstance().get_ssh_host();
        String sshPort = ConfigUtil.getInstance().get_ssh_port();
        String sshUser = ConfigUtil.getInstance().get_ssh_user();
        String sshPassword = ConfigUtil.getInstance().get_ssh_password();
        // The command is posted before connecting, so it is logged even when the connection fails.
        Log.show("命令", cmd);
        Session session = null;
        Channel channel = null;
        try {
            JSch jSch = new JSch();
            jSch.setKnownHosts("~/.ssh/known_hosts");
            session = jSch.getSession(sshUser, sshHost, Integer.parseInt(sshPort));
            // With strict checking, the connection fails unless the host's key is already in the
            // loaded known-hosts file.
            session.setConfig("StrictHostKeyChecking", "yes");
            session.setPassword(sshPassword);
            session.connect();

            channel = session.openChannel("exec");
            ((ChannelExec) channel).setCommand("source /etc/profile && source ~/.bash_profile && source ~/.bashrc && " + cmd);

            // No stdin is sent, and stderr goes to the local System.err, so only stdout reaches
            // Log.text.
            channel.setInputStream(null);
            ((ChannelExec) channel).setErrStream(System.err);

            // The stream is taken before channel.connect so that output produced as soon as the
            // command starts is captured.
            InputStream in = channel.getInputStream(); //获取远程主机的输出流
            InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8);

            channel.connect(); //开始执行命令

            StringBuilder result = new StringBuilder();
            char[] tmp = new char[1024];
            // This is a polling loop: it drains whatever characters are ready, in chunks of up to
            // 1024, posting each chunk to Log.text, then sleeps 200 ms and repeats. It leaves only
            // once the channel has closed and nothing is left to read.
            while (true) {
                while (reader.ready()) {
                    int i = reader.read(tmp, 0, 1024);
                    if (i < 0) {
                        break;
                    }
                    result.append(new String(tmp, 0, i));
                    Log.text(new String(tmp, 0, i));
                }
                if (channel.isClosed()) {
                    // After the channel closes, the reader is checked again so that bytes arriving
                    // between the last drain and the close are still read.
                    if (reader.ready()) {
                        continue;
                    }
                    break;
                }
                try {
                    Thread.sleep(200);
                } catch (Exception ee) {
                    // An interrupted sleep is printed and polling continues.
                    ee.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.show("错误", e.getLocalizedMessage());
        } finally {
            // The channel is disconnected before the session, and each only if it was created,
            // because the failure may come before either exists.
            if (channel != null) {
                channel.disconnect();
            }
            if (session != null) {
                session.disconnect();
            }
        }
    }

    /**
     * The host is supplied by the caller, while the port, user and password come from the
     * configuration. The same known-hosts and strict-checking rules as _runShell apply.
     */
    private static void ftp_get(String sshHost, String path) {
        String sshPort = ConfigUtil.getInstance().get_ssh_port();
        String sshUser = ConfigUtil.getInstance().get_ssh_user();
        String sshPassword = ConfigUtil.getInstance().get_ssh_password();
        Log.show("ftp get路径 ", path);
        Session session = null;
        Channel channel = null;
        ChannelSftp sftp = null;
        try {
            JSch jSch = new JSch();
            jSch.setKnownHosts("~/.ssh/known_hosts");
            session = jSch.getSession(sshUser, sshHost, Integer.parseInt(sshPort));
            session.setConfig("StrictHostKeyChecking", "yes");
            session.setPassword(sshPassword);
            session.connect();

            channel = session.openChannel("sftp");
            channel.connect();
            sftp = (ChannelSftp) channel;
            // Copies the remote file to the local location returned by Const.getTempHome(); errors
            // are printed and posted to Log rather than thrown.
            sftp.get(path, Const.getTempHome());
        } catch (Exception e) {
            e.printStackTrace();
            Log.show("错误", e.getLocalizedMessage());
        } finally {
            if (channel != null) {
                channel.disconnect();
            }
            if (session != null) {
                session.disconnect();
            }
        }
    }

    public static void main(String[] args) {
        // Runs a single SFTP download of /etc/profile from a fixed host.
        ftp_get("cluster-node.example", "/etc/profile");
    }
}
