package cn.qualator.tools.util;

public class StringUtil {
    public static String basePath(String path) {
        assert path != null;
        int pos = -1;
        if (path.endsWith("/")) {
            pos = path.lastIndexOf("/", path.length() - 2);
            if (pos < 0) {
                pos = 0;
            }
        } else {
            pos = path.lastIndexOf("/", path.length());
        }
        return path.substring(0, pos + 1);
    }
}
