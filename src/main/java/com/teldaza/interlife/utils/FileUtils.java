package com.teldaza.interlife.utils;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtils {
	private static final String NOMEDIA = ".nomedia";
	/**
	 * @Description: file content as Base64, or "" on read error
	 * @param filepath
	 * @return
	 */
	public String reserveBase64(String filepath) {
		String bytesBase64 = "";
		try {
			bytesBase64 = getContent(filepath);
		} catch (IOException e) {
			//log error
			e.printStackTrace();
			// Callers get "" for a missing or unreadable file, never null.
			bytesBase64 = "";
		}
		return bytesBase64;
	}
	
	/**
	 * @Description: reads the whole file and encodes it as Base64
	 * @param filePath
	 * @return
	 * @throws IOException
	 */
	public String getContent(String filePath) throws IOException {
		FileInputStream in = new FileInputStream(filePath);
		ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
		// Reads in 1 KB chunks. toByteArray copies, so the whole file is held in memory twice
		// before encoding.
		byte[] temp = new byte[1024];
		int size = 0;
		while ((size = in.read(temp)) != -1) {
			out.write(temp, 0, size);
		}
		in.close();
		byte[] bytes = out.toByteArray();
		String bytesBase64 = Base64.encode(bytes);
		AppLogger.d("bytes size got is:" + bytesBase64);
		AppLogger.d("bytes size got is:" + bytesBase64.length());
		return bytesBase64;
	}
	/** 
	 * @Name createNoMediaFile
	 * @Description Create useless file just for un-scan media
	 * @param destination
	 */
	public void createNoMediaFile(String destination) {
		String dir = destination;
		// A null destination falls back to RELATIVE_EXTERNAL_DATA_PATH under the external storage
		// root.
		if (destination == null) {
			StringBuffer strBuff = new StringBuffer(Environment.getExternalStorageDirectory().getAbsolutePath().toString());
			
			strBuff.append(Constant.RELATIVE_EXTERNAL_DATA_PATH)
				.append(File.separator);
			dir = strBuff.toString();
		}
		// The Android media scanner skips any directory that holds a .nomedia file.
		File nomedia = new File(dir, NOMEDIA);
		AppLogger.e("createNoMediaFile path", nomedia.getAbsolutePath() + "");
		if (!nomedia.exists()) {
			try {
				// Parents must exist first, since createNewFile fails on a missing directory.
				// Failures are only printed.
				nomedia.getParentFile().mkdirs();
				
				nomedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/** 
	 * @Name deleteDir
	 * @Description Deletes the file or directory tree
	 * @param dir
	 * @return
	 */
	public static boolean deleteDir(File dir) {
	    // Children are deleted first because File.delete fails on a non-empty directory. The first
	    // failure stops the walk and returns false, leaving the remaining entries in place.
	    if (dir.isDirectory()) {
	      String[] children = dir.list();
	      for (int i = 0; i < children.length; i++) {
	        File f = new File(dir, children[i]);
	    	  boolean success = deleteDir(f);
	        if (!success) {
	          return false;
	        }
	      }
	    }
	    return dir.delete();
	}
	
	
}
