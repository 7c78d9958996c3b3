/*
 * Builds a JavaFX tree of FileNode rows for an HDFS folder from the JSON that RequestUtil returns
 * for its listing, status and content-summary requests, sending user with every request. The
 * constructor lists the folder and fills an empty root through buildTree, so get() is ready once
 * construction ends, and any request or parse failure propagates out of the constructor. Each
 * level starts with a "." row for the folder itself and a ".." row for its parent, followed by one
 * row per listed entry. A directory row gets file, directory and byte totals from its content
 * summary, and recursion descends into entries whose directory count is above zero.
 */
package cn.qualator.tools.util;

import com.google.common.base.Strings;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javafx.scene.control.TreeItem;

import net.sf.json.JSONObject;

/**
 *  HDFS 目录转为 FX的树
 */
public class HdfsTree {
    /**
     * The root holds a blank FileNode. The real rows are its children.
     */
    private TreeItem<FileNode> result = new TreeItem<>(new FileNode());
    private String user; // 操作HDFS管理员

    public HdfsTree(String path, String user) throws Exception {
        this.user = user;
        buildTree(result, path, new RequestUtil().listStatus(path, user));
    }

    /**
     * With a JSON entry from a listing, path is the parent folder. With null, the status of path
     * itself is fetched. Each directory costs one more summary request.
     */
    private FileNode buildFileNode(JSONObject jsonObject,String path) throws Exception {
        FileNode fileNode = null;

        if(jsonObject!=null){
            //从列表中得到的文件信息
            fileNode = new FileNode(jsonObject,path);
        }else{
            //初始化FileNode
            fileNode = new FileNode(new RequestUtil().getFileStatus(path,user),path);
        }
        // Only directories get summary totals. Files and links keep fileCount "1" and dirCount
        // "0", so they are never expanded.
        if(fileNode.type.equalsIgnoreCase(FileNode.type_mulu)){//目录
            if(!fileNode.wholePath.endsWith("/")){
                path += "/";
            }
            // The totals cover everything below the directory. length2 turns the total bytes into
            // text, for example "1.50 KB".
            JSONObject contentSummary = new RequestUtil().getContentSummary(fileNode.wholePath,user);
            fileNode.fileCount = contentSummary.getString("fileCount");
            fileNode.dirCount = contentSummary.getString("directoryCount");
            fileNode.length = contentSummary.getString("length");
            fileNode.length2 = humanLength(contentSummary.getString("length"));

        }
        return fileNode;
    }

    private void buildTree(TreeItem<FileNode> treeItem,String path ,List<JSONObject> dataList) throws Exception {

        // The wholePath of the "." row was built from the server's suffix before pathSuffix is
        // replaced here.
        FileNode currentNode = buildFileNode(null, path);
        currentNode.pathSuffix = ".";
        treeItem.getChildren().add(new TreeItem<>(currentNode));



        // StringUtil.basePath supplies the parent path for the ".." row, which is fetched like any
        // other path.
        FileNode parentNode = buildFileNode(null, StringUtil.basePath(path));
        parentNode.pathSuffix = "..";
        treeItem.getChildren().add(new TreeItem<>(parentNode));
        for(int i=0;i<dataList.size();i++){
            FileNode fileNode = buildFileNode(dataList.get(i),path);
            TreeItem<FileNode> subItem = new TreeItem<>(fileNode);
            treeItem.getChildren().add(subItem);
            // The check relies on dirCount, which buildFileNode sets from the summary only for
            // directories.
            if(Integer.parseInt(fileNode.dirCount)>0){//目录有下级目录
                List<JSONObject> jsonObjects = new RequestUtil().listStatus(fileNode.wholePath,user);
                // The recursion repeats the "." and ".." rows at every level, so each directory
                // costs a listing plus status and summary requests for both rows.
                buildTree(subItem,fileNode.wholePath+"/",jsonObjects);
            }
        }
    }

    public TreeItem<FileNode> get() {
        return result;
    }

    /**
     * One tree row. Its fields are display strings: copied from the server's JSON, formatted, or
     * filled from the summary.
     */
    public static class FileNode implements Serializable {
        // 目录
        public static final String type_mulu = "目录";
        public static final String type_wenjian = "文件";

        //hdfs://hadoop100:50070/user/hive/warehouse/userinfo
        //隐藏列
        public String wholePath;//完整路径
        //新添加的信息
        public String fileCount = "1";
        public String dirCount = "0";
        public String length2;
        //服务器文件中的信息
        public String accessTime;
        public String blockSize;
        public String childrenNum;
        public String fileId;
        public String group;
        public String length;
        public String modificationTime;
        public String owner;
        public String pathSuffix;
        public String permission;
        public String replication;
        public String storagePolicy;
        public String type;

        public FileNode() {
        }

        public FileNode(JSONObject jsonObject,String wholePath) {
            type = typeName(jsonObject.getString("type")); //文件类型
            permission = jsonObject.getString("permission"); //权限
            replication = jsonObject.getString("replication");//备份数
            owner = jsonObject.getString("owner");//所有者
            group = jsonObject.getString("group");//所属组
            length = jsonObject.getString("length");//文件长度

            length2 = humanLength(jsonObject.getString("length"));//文件长度
            accessTime = formatDate(jsonObject.getString("accessTime"));//访问时间
            modificationTime = formatDate(jsonObject.getString("modificationTime")); //修改时间
            // The division is integer division, so 134217728 bytes shows as "128 MB" and any size
            // under 1 MB shows as "0 MB".
            blockSize = jsonObject.getInt("blockSize")/(1024*1024) +" MB";//块大小（MB）
            childrenNum = jsonObject.getString("childrenNum");
            fileId = jsonObject.getString("fileId");
            pathSuffix = jsonObject.getString("pathSuffix");
            storagePolicy = jsonObject.getString("storagePolicy");
            // Must come last, since buildWholePath reads the pathSuffix set above.
            this.wholePath = buildWholePath(wholePath);

        }
        private String buildWholePath(String wholePath) {
            // The assert only runs when the JVM has assertions enabled.
            assert !Strings.isNullOrEmpty(pathSuffix);
            // For example, "/user/" with suffix "hive" and "/user" with suffix "hive" both give
            // "/user/hive".
            if(wholePath.endsWith("/")){//结尾是/，不是添加/
                return wholePath+pathSuffix;
            }
            return wholePath+"/"+pathSuffix;
        }

        // FILE -> 文件, SYMLINK -> 链接, 其他 -> 目录
        private String typeName(String type) {
            if(type.equalsIgnoreCase("FILE")){
                return type_wenjian;
            }
            if(type.equalsIgnoreCase("SYMLINK")){
                return "链接";
            }
            return type_mulu;
        }
    }
    /**
     * 将字节转换为人类可读取的格式
     * @param length
     * @return
     */
    public static String humanLength(String length){
        // A null or non-numeric length throws NumberFormatException. For example, 1023 gives "1023
        // B", 1024 gives "1.00 KB" and 5000000 gives "4.77 MB". The decimal mark follows the
        // default locale.
        long value = Long.parseLong(length);
        if(value<1024){
            return value+" B";
        }
        if(value<1024*1024){
            return String.format("%.2f",(value/1024.0))+" KB";
        }
        // 1024*1024*1024 is 2^30 and still fits in an int.
        if(value<1024*1024*1024){
            return String.format("%.2f",(value/(1024.0*1024)))+" MB";
        }
        // The L is needed because 2^40 overflows int arithmetic.
        if(value<1024L*1024*1024*1024){
            return String.format("%.2f",(value/(1024.0*1024*1024)))+" GB";
        }
        return String.format("%.2f",(value/(1024.0*1024*1024*1024)))+" TB";
    }

    /**
     * 时间戳转换
     * @param longDate
     * @return
     */
    public static String formatDate(String longDate){
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. The
        // input is epoch milliseconds shown in the default time zone, so "0" gives "1970-01-01
        // 08:00:00" in a UTC+8 zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date( Long.parseLong(longDate)));
    }
}
