/*
 * Computes the size of a single file or a whole directory tree, formats a byte count with a unit
 * letter, and counts the files below a directory, all through one lazily created shared instance.
 */
package com.ralvodor.util;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;

/**
 * 文件及文件夹大小的计算与格式化
 */
public class FileSizeUtil {

	private static FileSizeUtil instance = null;
	
	public static FileSizeUtil getInstance(){
		if(instance == null){
			instance = new FileSizeUtil();
		}
		return instance;
	}
	
	public long getFileSize(File f) throws Exception{
		long size = 0;
		if(f.exists()){
			FileInputStream fis = new FileInputStream(f);
			try {
				size = fis.available();
			} finally {
				fis.close();
			}
		}else{
			// A missing file is created empty and reported as 0 bytes, so calling with a
			// nonexistent path leaves a new file behind.
			f.createNewFile();
			AppLogger.logDebug((Object) "文件不存在");
		}
		return size;
	}
	
	public long getDirectorySize(File f)throws Exception{
		long size = 0;
		if(f == null || !f.exists()){
			return 0;
		}
		File flist[] = f.listFiles();
		
		for(int i = 0; i < flist.length; i++){
			if(flist[i].isDirectory()){
				// Recurses into subdirectories and adds the lengths of plain files; directory
				// entries themselves add nothing.
				size = size + getDirectorySize(flist[i]);
			}else{
				size = size + flist[i].length();
			}
			
		}
		return size;
	}
	
	public String formatSize(long size){
		String result = null;
		DecimalFormat df = new DecimalFormat("#.00");
		// Example: 1536 gives "1.50K" and 512 gives "512.00B". The pattern "#.00" has no required
		// integer digit, so 0 gives ".00B".
		if(size < 1024){
			result = df.format((double)size) + "B";
		}else if(size < 1024 * 1024){
			result = df.format((double)size / 1024) + "K";
		}else if(size < 1024 * 1024 * 1024){
			result = df.format((double)size / (1024 * 1024)) + "M";
		}else{
			result = df.format((double)size / (1024 * 1024 *1024)) + "G";
		}
		return result;
	}
	
	public long countFiles(File f){
		File fList[] = f.listFiles();
		long count = fList.length;
		for(int i = 0; i < fList.length; i++){
			if(fList[i].isDirectory()){
				count = count + countFiles(fList[i]);
				// Takes the subdirectory itself off the count, so only non-directory entries are
				// totalled. Example: a folder holding 2 files and a subfolder with 3 files gives 3
				// + 3 - 1 = 5.
				count--;
			}
		}
		
		return count;
	
	}
	
	
}
