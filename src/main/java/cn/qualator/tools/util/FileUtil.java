/*
 * File and folder helpers for the tool. They locate the working, apps and desktop folders, create
 * folders and empty files with Guava, copy a file or stream into a file in 1 KB chunks, read and
 * write UTF-8 text, append text, and delete through Windows cmd. Most helpers catch I/O errors and
 * only print them. readLines returns an empty list without a trace, write reports false and shows
 * a dialog, and getFileInputStream rethrows unchecked.
 */
package cn.qualator.tools.util;

import cn.qualator.tools.Const;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.filechooser.FileSystemView;

/**
 * 文件可读可写的操作
 */
public class FileUtil {

	/**
	 * 当前目录下的apps目录
	 * @return
	 */
	public static  File getAppsHome(){
		// The apps folder sits under the JVM's working directory and is created, with any missing
		// parents, on each call if it is absent.
		File file  = new File(System.getProperty("user.dir"), "apps");
		createDirectory(file);
		return file;
	}
	/**
	 * 当前目录
	 * @return
	 */
	public static  File getCurrentDir(){
		return new File(System.getProperty("user.dir"));
	}
	/**
	 * 获取桌面目录C:\\Users\\计算机名字\\Desktop\\
	 * @return
	 */
	public static File getDesktopHome(){
		// On Windows the file-system view's home directory is the user's desktop.
		return FileSystemView.getFileSystemView().getHomeDirectory();
	}

	/**
	 * 创建文件夹
	 * @param file
	 */
	public static void createDirectory(File file) {
		//借助一个虚构的子文件，创建该目录本身
		if(!file.exists()){
			try {
				// createParentDirs builds every missing parent of the dummy child, which means
				// this directory and its ancestors. The child itself is never created.
				Files.createParentDirs(new File(file, "这是没意义的名字"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 文件拷贝
	 * @param src
	 * @param dest
	 */
	public static void copyFile(File src, File dest) {
		//流是应该管理起来的
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new FileInputStream(src);
			// Opening the output truncates an existing destination before any bytes are copied.
			os = new FileOutputStream(dest);

			byte[] buffer = new byte[1024];
			int len = -1;
			// Only len bytes are written per read, so the last short chunk is not padded. A
			// 2500-byte file goes out as 1024, 1024 and 452 bytes.
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			os.flush();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			try {
				if(os!=null) os.close();
				if(is!=null) is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}
	/**
	 * Copies a stream into a file and closes the stream as well, so the caller hands over
	 * ownership. A null stream prints a note and returns without creating the file.
	 */
	public static void copyFile(InputStream src, File dest) {
		if (src==null){
			System.out.println("copyFile输入流为空");
			return;
		}

		//流是应该管理起来的
		OutputStream destOS = null;
		try {
			destOS = new FileOutputStream(dest);

			byte[] buffer = new byte[1024];
			int len = -1;
			while ((len = src.read(buffer)) != -1) {
				destOS.write(buffer, 0, len);
			}
			destOS.flush();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			try {
				if(destOS!=null) destOS.close();
				if(src!=null) src.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}
	/**
	 * 创建文件
	 * @param file
	 */
	public static void createFile(File file){
		try {
			// Parents are created first because touch does not create folders. touch makes an
			// empty file or, for an existing one, only updates its modification time.
			Files.createParentDirs(file);
			Files.touch(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	public static List<String> readLines(File path) {
		// The fallback is a fixed-size empty list, so adding to the result throws. A missing or
		// unreadable file returns it silently and looks the same as an empty file.
		List<String> lines = Arrays.asList();
		try {
			lines = Files.readLines(path, Charset.forName("UTF-8"));
		} catch (IOException e) {
		}
		return lines;
	}

	public static String read(File path){
		// Lines are joined with "\r\n". Because readLines drops line ends, a trailing newline in
		// the file is not kept.
		return Joiner.on(Const.NL).join(readLines(path));
	}


	/**
	 * Returns false without touching the file for a null file or null or empty text, so this
	 * cannot empty a file. It returns true only after the whole content was replaced.
	 */
	public static boolean write(String text, File currentCodeFile){
		try {
			if(currentCodeFile==null)
				return false;
			if(Strings.isNullOrEmpty(text))
				return false;
			// Written as UTF-8, the charset readLines reads back with.
			Files.write(text.getBytes(Charset.forName("UTF-8")), currentCodeFile);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			// Besides printing, the error message goes to DialogUtil.showError.
			DialogUtil.showError(e.getLocalizedMessage());
		}
		return false;
	}

	/**
	 * 是否是图片
	 * @param file
	 * @return
	 */
	public static boolean isImage(File file) {
		ArrayList<String> imageNames = Lists.newArrayList(".png",".jpg",".jpeg");
		for (String imageName : imageNames) {
			// The name must end in the extension, in any case, after at least one character. "A.PNG"
			// counts, but "a.png.txt" and a bare ".png" do not.
			if(file.getName().toLowerCase().endsWith(imageName) && file.getName().length()>imageName.length()) return true;
		}
		return false;
	}


	/**
	 *  /static/  为目录，对应放在  src/main/resources/static/ 中的文件
	 */
	public static InputStream getStaticFromResource(String file){
		// The leading slash makes the name absolute from the classpath root. A missing resource
		// gives null, which copyFile(InputStream, File) accepts and skips.
		return FileUtil.class.getResourceAsStream("/static/"+file);
	}

	/**
	 * 删除文件或者文件夹
	 * @param file
	 */
	public static void deleteDir(File file) {
		// Deletes through Windows cmd. exec returns without waiting for the command, so the file
		// may still exist when this method returns, and the "删除" log line is written either way. A
		// path that does not exist is not a file, so it takes the rd branch.
		Runtime rt =Runtime.getRuntime();
		String[] cmd =null;
		try {
			// 路径作为单独参数传递，避免空格或特殊字符被拆分解析
			if(file.isFile()){
				// del quietly deletes the file, including read-only and hidden ones.
				cmd = new String[]{"cmd.exe", "/c", "del", "/q/a/f/s", file.getAbsolutePath()};
			}else{
				// rd removes the folder and everything under it without asking.
				cmd = new String[]{"cmd.exe", "/c", "rd", "/s/q", file.getAbsolutePath()};
			}
			rt.exec(cmd);
			Log.show("项目","删除");
		}catch (Exception e){
			Log.e(e.getLocalizedMessage());
		}
	}

	/**
	 * 获取文件输入流
	 * @param file
	 * @return
	 */
	public static FileInputStream getFileInputStream(File file) {
		try {
			// Any failure to open, such as a missing file, becomes an unchecked RuntimeException.
			// The caller must close the returned stream.
			return new FileInputStream(file);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * For example, append(f, "ssh.port", "22") adds "ssh.port=22" at the end of f.
	 */
	public static void append(File file,String key,String value) {
		// Writes "key=value" with no line end. Callers append the separator themselves.
		append(file,key+"="+value);
	}
	/**
	 * 将内容添加到文件的尾部
	 *
	 * @param file
	 * @param line
	 */
	public static void append(File file,String line){
		FileWriter fw = null;
		try {
			// 如果文件存在，则追加内容；如果文件不存在，则创建文件
			fw = new FileWriter(file, true);
			// The writer is opened before this check, so a null line still creates a missing file,
			// empty.
			if(line!=null){
				fw.write(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			if(fw!=null)
			try {
				// Flushed and closed even after a write error, so text already buffered reaches
				// the file.
				fw.flush();
				fw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
