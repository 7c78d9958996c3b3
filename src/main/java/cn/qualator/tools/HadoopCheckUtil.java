/*
 * Checks, from a Windows machine, the Hadoop nodes named in the configuration. One check needs
 * each node name to end some line of the local hosts file. The other needs each name to resolve
 * and answer within one second. Both checks read the same comma, semicolon or whitespace separated
 * list from ConfigUtil and stop at the first node that fails. They return a Result whose message
 * names that node, or an ok Result with an empty message.
 */
package cn.qualator.tools;

import cn.qualator.tools.util.ConfigUtil;
import cn.qualator.tools.util.FileUtil;

import java.io.File;
import java.net.InetAddress;
import java.util.List;

/**
 * 运行本操作之前，至少hadoop根目录是配置好的
 * 检测 hadoop相关的文件，是否存在，是否正确
 */
public class HadoopCheckUtil {
    public HadoopCheckUtil() {
    }

    //校验Windows hosts
    public Result checkWindowsHosts() {
        // If the hosts file cannot be read, readLines yields an empty list, so the first node
        // fails the check.
        List<String> hosts = FileUtil.readLines(new File("C:\\Windows\\System32\\drivers\\etc\\hosts"));
        String hadoop_nodes = ConfigUtil.getInstance().get_hadoop_nodes();
        // The split is on one separator character at a time, so "a, b" gives "a", "" and "b". An
        // empty name passes here whenever the hosts file has any line, since every string ends
        // with "".
        String[] nodes = hadoop_nodes.split(",|;|\\s");
        for (String nodeName : nodes) {
            boolean flag = false;
            for (String host : hosts) {
                // A line matches when its trimmed text ends with the node name. The node must
                // therefore be the last name on that line, and the address before it is not
                // compared.
                if (host.trim().endsWith(nodeName.trim())) {
                    flag = true;
                    break;
                }
            }
            if (!flag) return new Result(false, "节点" + nodeName.trim() + "不在windows的hosts文件中");
        }
        return new Result(true);
    }

    //校验主机ping
    public Result checkPingNode() {
        String hadoop_nodes = ConfigUtil.getInstance().get_hadoop_nodes();
        String[] nodes = hadoop_nodes.split(",|;|\\s");
        for (String nodeName : nodes) {
            try {
                // An empty name resolves to the loopback address, so an empty element from the
                // split only pings this machine.
                InetAddress address = InetAddress.getByName(nodeName);
                // The timeout is in milliseconds. isReachable tries ICMP echo when it has the
                // privilege and otherwise a TCP connection to the echo port, so a firewalled but
                // running node can still fail.
                if (!address.isReachable(1000)) {
                    return new Result(false, "ping " + nodeName.trim() + "失败");
                }
            } catch (Exception e) {
                // A node that cannot be resolved, or a network error, fails the check.
                e.printStackTrace();
                return new Result(false, "ping " + nodeName.trim() + "失败");
            }

        }
        return new Result(true);
    }

    /**
     * Outcome of one check. ok is the verdict, and msg holds the reason on failure and "" on
     * success when built with the one-argument constructor.
     */
    public static class Result {
        public boolean ok;
        public String msg; // 错误信息

        public Result() {
        }

        public Result(boolean ok, String msg) {
            this.ok = ok;
            this.msg = msg;
        }

        public Result(boolean ok) {
            this.ok = ok;
            this.msg = "";
        }

        public boolean isOk() {
            return ok;
        }

        public void setOk(boolean ok) {
            this.ok = ok;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        @Override
        public String toString() {
            // The text starts with a space, for example " ok" or " 失败，原因是 ping hadoop101失败".
            if (ok) return " ok";
            return " 失败，原因是 " + msg;
        }
    }


}
