/*
 * Unit checks for the string, file and size helpers, which need neither the window nor a cluster.
 */
package cn.qualator.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.qualator.tools.util.FileUtil;
import cn.qualator.tools.util.HdfsTree;
import cn.qualator.tools.util.StringUtil;

import java.io.File;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class UtilTest {

    @Test
    void basePathIsTheParentWithItsSlash() {
        assertEquals("/", StringUtil.basePath("/"));
        assertEquals("/", StringUtil.basePath("/a"));
        // A trailing slash is ignored, so "/a/" has the parent "/" just as "/a" does; a relative
        // name with no slash before its last part gives "".
        assertEquals("/", StringUtil.basePath("/a/"));
        assertEquals("/user/", StringUtil.basePath("/user/root"));
        assertEquals("/user/", StringUtil.basePath("/user/root/"));
        assertEquals("", StringUtil.basePath("logs/"));
    }

    @Test
    void writtenTextReadsBackTheSame() {
        File file = new File("target/test-home/tmp/written.txt");
        // CRLF line ends and non-ASCII text must survive a write and a read unchanged.
        assertTrue(FileUtil.write("第一行\r\nsecond", file));
        assertEquals("第一行\r\nsecond", FileUtil.read(file));
    }

    @Test
    void humanLengthSwitchesUnitAtEach1024() {
        // Locale ROOT fixes the decimal separator to '.' in the formatted sizes.
        Locale.setDefault(Locale.ROOT);
        assertEquals("1023 B", HdfsTree.humanLength("1023"));
        assertEquals("1.00 KB", HdfsTree.humanLength("1024"));
        // 1536 / 1024 = 1.5, shown with two decimals.
        assertEquals("1.50 KB", HdfsTree.humanLength("1536"));
        assertEquals("1.00 MB", HdfsTree.humanLength("1048576"));
        assertEquals("1.00 GB", HdfsTree.humanLength("1073741824"));
        assertEquals("1.00 TB", HdfsTree.humanLength("1099511627776"));
    }
}
