package cn.qualator.tools;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 程序常量
 *
 */
public class Const {

	private static final Logger log = LoggerFactory.getLogger(Const.class);


	public static final String NL = "\r\n";
	public static final String TITLE = "Hadoop工具，软件下载QQ群 123456789";

	
	/**
	 * 程序所在文件夹
	 * e:\\java\\workspace\\  或者 e:\\java\\workspace\\jartest.jar
	 * @return
	 */
	public static String getCurrentDir(){
		// The URL's path is decoded, so a folder with spaces or non-ASCII characters is named as it is.
		String location = URI.create(Const.class.getProtectionDomain().getCodeSource().getLocation().toString()).getPath();
		// From a jar, the parent folder is returned. From a classes directory, the path is
		// returned as is, usually with a trailing slash.
		if(location.endsWith(".jar")){
			return new File(location).getParent();
		}
		return location;
	}
	
	/**
	 * 当前临时文件夹
	 * @return
	 */
	public static String getTempHome(){
		return System.getProperty("java.io.tmpdir");
	}
	
	/**
	 * 当前用户所在文件夹
	 * @return  c:\\Users\\xxxx
	 */
	public static String getUserHome(){
		return System.getProperty("user.home");
	}
	
	/**
	 * 资源所在位置路径
	 * 如果是.jar ,则返回绝对路径
	 * @return
	 */
	public static String getRecourseFolder(){
		try {
			URL url = Const.class.getProtectionDomain().getCodeSource().getLocation();
			// The platform always supports UTF-8, so in practice the catch never runs and null is
			// not returned.
			String recourseFolder = URLDecoder.decode(url.getPath(), "utf-8");
			return recourseFolder;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 *  程序是否运行与jar中
	 *  
	 * @return
	 */
	public static boolean isInJar(){
		try {
			URL url = Const.class.getProtectionDomain().getCodeSource().getLocation();
			String recourseFolder = URLDecoder.decode(url.getPath(), "utf-8");
			// This is only a suffix test on the decoded code-source path. Any location ending in
			// ".jar" counts.
			if(!recourseFolder.endsWith(".jar")){
				//不是jar
				return false;
			}
			return true;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		
	}
	
}
