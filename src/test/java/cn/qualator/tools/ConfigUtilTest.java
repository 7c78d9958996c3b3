/*
 * Checks that the first start, with no settings file in the home folder, writes every default
 * setting and that the instance reads them back.
 */
package cn.qualator.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.qualator.tools.util.ConfigUtil;

import java.io.File;
import java.io.FileReader;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class ConfigUtilTest {

    @Test
    void firstStartWritesEveryDefaultOnItsOwnLine() throws Exception {
        File home = new File("target/first-start-home");
        new File(home, "hadoop1.5.conf").delete();
        // Deleting the file and pointing user.home at this folder before getInstance makes the
        // instance find no settings file there.
        System.setProperty("user.home", home.getAbsolutePath());

        ConfigUtil config = ConfigUtil.getInstance();
        Properties written = new Properties();
        try (FileReader reader = new FileReader(ConfigUtil.FILE_WHOLE_PATH)) {
            written.load(reader);
        }
        // Comparing whole maps also proves the file holds no keys beyond these eight.
        assertEquals(Map.of("namenode.http.host", "hadoop100", "namenode.http.port", "50070",
                "ssh.host", "hadoop100", "ssh.port", "22", "ssh.user", "root", "ssh.password", "hadoop",
                "hadoop.nodes", "hadoop100,hadoop101,hadoop102", "hadoop.home", "/usr/local/hadoop-2.6.4"), written);
        assertEquals("/usr/local/hadoop-2.6.4", config.get_hadoop_home());
    }
}
