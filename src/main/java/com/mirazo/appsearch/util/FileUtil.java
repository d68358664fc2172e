package com.mirazo.appsearch.util;

import android.os.Environment;

import com.mirazo.appsearch.app.ConfigurationManager;

import java.io.File;
import java.io.IOException;

/**
 * 文件与目录的创建
 */
public class FileUtil {

	/**
	 * SD卡根目录，以"/"结尾
	 * @return
	 */
	public static String getSDCardRoot() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	}

	/**
	 * 在SD卡上创建目录
	 * @param dirName
	 * @return 目录名
	 */
	public static String createDir(String dirName) {
		new File(getSDCardRoot() + dirName).mkdirs();
		return dirName;
	}

	/**
	 * 在SD卡的dir目录下创建文件，目录不存在时一并创建
	 * @param dir
	 * @param fileName
	 * @return
	 * @throws IOException
	 */
	public static File createFileInSdcard(String dir, String fileName) throws IOException {
		return createFile(new File(getSDCardRoot() + dir), fileName);
	}

	/**
	 * 在应用内部存储的dir目录下创建文件，目录不存在时一并创建
	 * @param dir
	 * @param fileName
	 * @return
	 * @throws IOException
	 */
	public static File createFileInPhone(String dir, String fileName) throws IOException {
		return createFile(new File(ConfigurationManager.getInstance().getContext().getFilesDir(), dir), fileName);
	}

	private static File createFile(File dir, String fileName) throws IOException {
		dir.mkdirs();
		File file = new File(dir, fileName);
		file.createNewFile();
		return file;
	}
}
