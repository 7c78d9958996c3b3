/*
 * Returns the parent part of a path, trailing slash included. "/a/b/c" gives "/a/b/", "/a/b/"
 * gives "/a/", "/" gives "/", and "b" gives "".
 */
package cn.qualator.tools.util;

public class StringUtil {
    public static String basePath(String path) {
        assert path != null;
        int pos = -1;
        if (path.endsWith("/")) {
            pos = path.lastIndexOf("/", path.length() - 2);
            if (pos < 0 && path.startsWith("/")) {
                pos = 0;
            }
        } else {
            pos = path.lastIndexOf("/", path.length());
        }
        return path.substring(0, pos + 1);
    }
}
