/*
 * Stand-in for a one-node Hadoop cluster (stubs/), so that the program can be run and tested
 * without a real one. It serves, on 127.0.0.1:
 *  - a real HDFS (MiniDFSCluster) whose NameNode HTTP port serves WebHDFS;
 *  - a real SSH and SFTP server (Apache MINA SSHD) that accepts only the configured user and
 *    password and runs each command through bash, with the stand-in Hadoop home
 *    (stubs/hadoop-home) on PATH.
 * Settings, as system properties: standin.http.port (default 50070 where free, else any),
 * standin.rpc.port (any), standin.ssh.port (2222 where free, else any), standin.user (root),
 * standin.password (hadoop), standin.data (target/standin), standin.hadoop.home (hadoop-home).
 * When ready it prints the program's settings lines and writes them to <data>/hadoop1.5.conf, and
 * writes the SSH server's host key line for ~/.ssh/known_hosts to <data>/known_hosts.
 */
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hdfs.MiniDFSCluster;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.InvertedShell;
import org.apache.sshd.server.shell.ProcessShell;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

public class ClusterStandIn {

    public static void main(String[] args) throws Exception {
        String user = System.getProperty("standin.user", "root");
        String password = System.getProperty("standin.password", "hadoop");
        Path data = Paths.get(System.getProperty("standin.data", "target/standin")).toAbsolutePath();
        Path hadoopHome = Paths.get(System.getProperty("standin.hadoop.home", "hadoop-home")).toAbsolutePath();
        // WebHDFS answers 500 on Java 17 without it; the HDFS superuser is the SSH user
        System.setProperty("com.sun.xml.bind.v2.bytecode.ClassTailor.noOptimize", "true");
        System.setProperty("HADOOP_USER_NAME", user);

        Configuration conf = new Configuration();
        conf.set(MiniDFSCluster.HDFS_MINIDFS_BASEDIR, data.resolve("dfs").toString());
        MiniDFSCluster cluster = new MiniDFSCluster.Builder(conf).numDataNodes(1)
                .nameNodePort(port("standin.rpc.port", 0))
                .nameNodeHttpPort(port("standin.http.port", 50070)).build();
        // the user's home folder, as a cluster's administrator makes it
        cluster.getFileSystem().mkdirs(new org.apache.hadoop.fs.Path("/user/" + user));
        int httpPort = cluster.getNameNode().getHttpAddress().getPort();

        // the node's login files: bin/hdfs and bin/hadoop read where the HDFS is from them
        Path home = Files.createDirectories(data.resolve("home"));
        Files.writeString(home.resolve(".bash_profile"), "# stand-in node's login file (stubs/)\n");
        Files.writeString(home.resolve(".bashrc"), String.join("\n",
                "# stand-in node's .bashrc, written by stubs/ ClusterStandIn",
                "export HADOOP_HOME='" + hadoopHome + "'",
                "export HADOOP_CONF_DIR=\"$HADOOP_HOME/etc/hadoop\"",
                "export STANDIN_JAVA='" + Paths.get(System.getProperty("java.home"), "bin", "java") + "'",
                "export STANDIN_CLASSPATH='" + System.getProperty("java.class.path") + "'",
                "export STANDIN_RPC_ADDRESS=127.0.0.1:" + cluster.getNameNodePort(),
                "export STANDIN_HTTP_ADDRESS=127.0.0.1:" + httpPort,
                "case \":$PATH:\" in *\":$HADOOP_HOME/bin:\"*) ;; *) PATH=\"$HADOOP_HOME/bin:$HADOOP_HOME/sbin:$PATH\" ;; esac",
                ""));

        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(port("standin.ssh.port", 2222));
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(data.resolve("hostkey.ser")));
        sshd.setPasswordAuthenticator((u, p, session) -> user.equals(u) && password.equals(p));
        sshd.setCommandFactory((channel, command) -> bash(command, home).createShell(channel));
        sshd.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        sshd.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                sshd.stop(true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }));

        String hostKey = PublicKeyEntry.toString(sshd.getKeyPairProvider().loadKeys(null).iterator().next().getPublic());
        Files.writeString(data.resolve("known_hosts"), "[127.0.0.1]:" + sshd.getPort() + " " + hostKey + "\n");

        String settings = String.join(System.lineSeparator(),
                "namenode.http.host=127.0.0.1",
                "namenode.http.port=" + httpPort,
                "ssh.host=127.0.0.1",
                "ssh.port=" + sshd.getPort(),
                "ssh.user=" + user,
                "ssh.password=" + password,
                "hadoop.nodes=localhost",
                "hadoop.home=" + hadoopHome,
                "");
        Path settingsFile = data.resolve("hadoop1.5.conf");
        Files.writeString(settingsFile, settings);
        System.out.println("Cluster stand-in ready. Settings for ~/hadoop1.5.conf (also in " + settingsFile + "):");
        System.out.print(settings);
        System.out.println("Its host key, for ~/.ssh/known_hosts, is in " + data.resolve("known_hosts"));
    }

    // a command run as a node's shell would run it: bash -c, with HOME at the node's home
    private static ProcessShellFactory bash(String command, Path home) {
        return new ProcessShellFactory(command, "/bin/bash", "-c", command) {
            @Override
            protected InvertedShell createInvertedShell(ChannelSession channel) {
                return new ProcessShell(resolveEffectiveCommand(channel, getCommand(), getElements())) {
                    @Override
                    protected Map<String, String> resolveShellEnvironment(Map<String, String> env) {
                        env.put("HOME", home.toString());
                        return env;
                    }
                };
            }
        };
    }

    // a port setting: the given one, else the default where it is free, else any free port
    private static int port(String name, int defaultPort) {
        Integer port = Integer.getInteger(name);
        if (port != null) {
            return port;
        }
        try (ServerSocket socket = new ServerSocket(defaultPort, 1, InetAddress.getLoopbackAddress())) {
            return defaultPort;
        } catch (IOException e) {
            return 0;
        }
    }
}
