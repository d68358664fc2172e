/*
 * Checks whether a named file exists in the download folder under the path SDCardUtil reports,
 * through a lazily created singleton.
 */
package com.mirazo.appsearch.util;

import android.util.Log;

import java.io.File;

/**
 * 检查是否存在该apk文件
 */
public class CheckFileisExist {
	private static CheckFileisExist checkFileisExist=null;
	private CheckFileisExist(){
		
	}
	/**
	 * checkFile是否存在此apk文件
	 * @param FileName
	 * @return
	 */
	public boolean fileIsExists(String FileName) {
		// For "a.apk" the checked path is the SD path plus "/download/a.apk".
		String downloadPath = SDCardUtil.getInstance().getSDPath() + "/download/" + FileName;
		// Logs the full path at error level on every call.
		Log.e(">>>>>>>>",downloadPath);
		File file = new File(downloadPath);
		return file.exists();
	}

	
	public static CheckFileisExist getInstance(){
		if(checkFileisExist==null){
			checkFileisExist=new CheckFileisExist();
		}
		return checkFileisExist;
	}
	
	
	
}
