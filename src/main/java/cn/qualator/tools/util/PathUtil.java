/*
 * Reports running from a jar when looking up the empty resource path relative to this class
 * returns null.
 */
package cn.qualator.tools.util;

public class PathUtil {
    /**判断本代码是否在jar包中执行
     * @return boolean
     */
    public static boolean isInJar() {
        if (PathUtil.class.getResource("") != null) {
            return false;
        } else {
            return true;
        }
    }
}
