/*
 * Buffers two kinds of messages for a consumer elsewhere and prints timestamped console lines.
 * show and text post into separate queues that getLog and getText drain one message at a time,
 * returning null when empty. d, i and e print to standard output, and d prints nothing when the
 * class was loaded from a jar.
 */
package cn.qualator.tools.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;

public class Log {
    /**
     * Each queue holds at most 99 entries, and offer returns false without blocking when one is
     * full, so further messages are dropped until the consumer polls.
     */
    private static final LinkedBlockingQueue<Log> g_logQueue = new LinkedBlockingQueue<>(99);
    private static final LinkedBlockingQueue<Log> g_textQueue = new LinkedBlockingQueue<>(99);

    static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    static String path = Log.class.getProtectionDomain().getCodeSource().getLocation().getPath();

    public String type;
    public String msg;

    public Log(String type, String msg) {
        this.type = type;
        this.msg = msg;
    }

    public static void show(String type, String msg) {
        g_logQueue.offer(new Log(type, msg));
    }

    public static void text(String msg) {
        g_textQueue.offer(new Log(null, msg));
    }

    public static Log getLog() {
        return g_logQueue.poll();
    }

    public static Log getText() {
        return g_textQueue.poll();
    }

    // 在jar包中运行时不输出调试信息
    public static void d(String msg) {
        // path is this class's code-source location, which ends in ".jar" when the class was
        // loaded from a jar file.
        if (path.endsWith(".jar")) {
            return;
        }
        System.out.println(df.format(new Date()) + " Debug : " + msg);
    }

    public static void i(String msg) {
        System.out.println(df.format(new Date()) + " Info : " + msg);
    }

    public static void e(String msg) {
        System.out.println(df.format(new Date()) + " Error : " + msg);
    }
}
