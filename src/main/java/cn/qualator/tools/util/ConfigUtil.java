/*
 * Keeps the program's settings in the properties file hadoop1.5.conf in the user's home folder.
 * The static block first writes default key=value lines when the file is absent. Field
 * initializers then create the shared Properties and one instance, whose constructor loads the
 * file into it and logs every entry. Each getter reads that shared Properties through getKey,
 * which falls back to a built-in default equal to the value first written. reload builds a new
 * instance that loads the file again into the same Properties.
 */
package cn.qualator.tools.util;

import cn.qualator.tools.Const;

import com.google.common.base.Strings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * 负责配置文件读取和修改
 */
public class ConfigUtil {

	public static final File FILE_WHOLE_PATH = new File(Const.getUserHome(), "hadoop1.5.conf");
	public static final String key_NAMENODE_HOST = "namenode.host";

	static {
		//用户目录下，判断文件是否存在，不存在则创建文件，并写入初始值
		try {
			//===========================================文件初始化基本配置
			File file  = FILE_WHOLE_PATH;
			// Defaults are written only when the file does not exist yet, so an edited file is
			// never overwritten.
			if(!file.exists()){
				FileUtil.createFile(file);
				//配置文件
				FileUtil.append(file, "namenode.http.host", "hadoop100");
				// append writes no line end of its own, so a separator goes between pairs. The
				// last pair, hadoop.home, is left without one.
				FileUtil.append(file,  System.getProperty("line.separator") );
				FileUtil.append(file, "namenode.http.port", "50070");
				FileUtil.append(file,  System.getProperty("line.separator"));

				FileUtil.append(file, "ssh.host", "hadoop100");
				FileUtil.append(file,  System.getProperty("line.separator"));
				FileUtil.append(file, "ssh.port", "22");
				FileUtil.append(file,  System.getProperty("line.separator"));
				FileUtil.append(file, "ssh.user", "root");
				FileUtil.append(file,  System.getProperty("line.separator"));
				FileUtil.append(file, "ssh.password", "hadoop");
				FileUtil.append(file,  System.getProperty("line.separator"));

				FileUtil.append(file, "hadoop.nodes", "hadoop100,hadoop101,hadoop102");
				FileUtil.append(file,  System.getProperty("line.separator"));
				FileUtil.append(file, "hadoop.home", "/usr/local/hadoop-2.6.4");
			}

		}catch (Exception e){
			// Failures are only printed. If the file is still missing, the constructor's open
			// fails too, and every getter returns its default.
			e.printStackTrace();
		}


	}

	//hdfs://hadoop100:50070
	private static Properties propInfo = new  Properties();
	/**
	 * Must stay below propInfo. Static initializers run in text order, and the constructor loads
	 * into propInfo, which would still be null if this line came first.
	 */
	private static ConfigUtil instance = new ConfigUtil();

	//==================================导出属性
	public String getNameNode_http_host(){
		return getKey("namenode.http.host", "hadoop100");
	}
	public String getNameNode_http_port(){
		return getKey("namenode.http.port", "50070");
	}
	public String get_ssh_host(){
		return getKey("ssh.host", "hadoop100");
	}
	public String get_ssh_port(){
		return getKey("ssh.port", "22");
	}
	public String get_ssh_user(){
		return getKey("ssh.user", "root");
	}
	public String get_ssh_password(){
		return getKey("ssh.password", "hadoop");
	}
	public String get_hadoop_nodes(){
		return getKey("hadoop.nodes", "hadoop100,hadoop101,hadoop102");
	}
	public String get_hadoop_home(){
		return getKey("hadoop.home", "/usr/local/hadoop-2.6.4");
	}

	/**
	 * Returns the instance set by class setup or by the latest reload.
	 */
	public static ConfigUtil getInstance(){
		return instance;
	}

	/**
	 * Properties.load adds and overwrites keys but never removes them. A key deleted from the file
	 * keeps its old value after reload until the program restarts.
	 */
	public void reload(){
		instance = new ConfigUtil();
	}


	private ConfigUtil(){
		InputStream is = null;
		try {
			is = new FileInputStream(FILE_WHOLE_PATH);
			propInfo.load(is);

			Iterator<Map.Entry<Object, Object>> iter = propInfo.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<Object, Object> entry = iter.next();
				Object key = entry.getKey();
				Object value = entry.getValue();
				// Every loaded entry is logged as key=value under the label "配置".
				Log.show("配置", key.toString() + "=" + value.toString() );
			}
			Log.show("配置", "========================================");


		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	private String getKey(String key,String defaultValue){
		String value = propInfo.getProperty(key);
		// A missing key or an empty value gives the default. For example "ssh.port=" yields "22",
		// while "ssh.port= 2222 " is stored with its trailing space and returned as "2222".
		if(Strings.isNullOrEmpty(value)){
			return  defaultValue;
		}
		return value.trim();
	}
}
