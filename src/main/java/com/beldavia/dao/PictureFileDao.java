/*
 * Writes picture bytes into the app's private file directory, reads them back whole and deletes
 * them by name. savePicture copies one stream into one file until the stream ends, while
 * savePictures splits a single stream into several files using each bean's stated size, so the
 * beans' order and sizes must match the stream's layout. Every method is synchronized, so calls on
 * the same object never interleave their file work.
 */
package com.beldavia.dao;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import zh.autism.bean.PictureBean;

/**
 * 图片数据Dao类
 */
public class PictureFileDao {

	private String TAG = "PictureFileDao";
	
	private Context context;

	public PictureFileDao(Context context) {
		this.context = context;
	}
	
	/**
	 * 保存获得的图片到手机的私有文件目录中
	 * @param bean 图片信息类
	 * @param bs 图片数据的输入流
	 */
	public synchronized void savePicture(PictureBean bean,BufferedInputStream bs) {
		byte[] buf = new byte[1024];
		int len = 0;
		FileOutputStream fos = null;
		try {
			// MODE_PRIVATE replaces any existing file of the same name instead of appending to it.
			fos = context.openFileOutput(bean.getFileName(), Context.MODE_PRIVATE);
			while((len = bs.read(buf)) != -1) {
				fos.write(buf, 0, len);
				fos.flush();
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(fos != null)
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * 分批下载并保存数据
	 * @param beans 图片信息类 
	 * @param bs 图片数据的输入流
	 */
	public synchronized void savePictures(PictureBean[] beans,BufferedInputStream bs){
		byte[] buf = new byte[1024];
		int len = 0;
		FileOutputStream fos = null;
		try {
			int beanSize = beans.length;
			for (int i = 0; i < beanSize; i++) {
				int count = (int) beans[i].getFileSize(); //获取文件的字节大小
				int leftCount = 0;
				// Example: a 2500-byte file is read as 1023, 1023 and then, after the cap below,
				// 454 bytes; a size of 0 skips the loop and leaves an empty file.
				int readCount = Math.min(1023, count);
				fos = context.openFileOutput(beans[i].getFileName(), Context.MODE_PRIVATE);
				while(leftCount < count) {
					len = bs.read(buf,0,readCount);
					// Without this check a stream ending early would loop forever, because
					// leftCount would stop growing.
					if (len == -1) {
						throw new EOFException(); // 数据流在文件结束前中断
					}
					leftCount += len;
					fos.write(buf,0,len);
					fos.flush();
					// 最后一段只读取剩余的字节，避免读到下一个文件的数据
					if(leftCount+readCount > count) {
						readCount = count - leftCount;
					}
				}
				if(fos != null)
					fos.close();
				// Cleared so the finally block does not close a stream that is already closed.
				fos = null;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(fos != null)
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * 从私有文件目录中获取图片
	 * @param fileName 图片名
	 * @return 返回一个byte数组
	 */
	public synchronized byte[] getPicture(String fileName) {
		FileInputStream input = null;
		// Stays null when the file is missing or reading fails, so callers must check the result
		// for null.
		byte[] bytes = null;
		try {
			input = context.openFileInput(fileName);
			// The buffer is sized from available() and filled with a single read call.
			bytes = new byte[input.available()];
			input.read(bytes);	
		} catch (FileNotFoundException e1) {
			Log.i(TAG, "Not Found File");
		} catch (IOException e) {
		} finally{
			if(input != null)
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return bytes;
	}
	
	/**
	 * 删除私有文件目录中的特定文件
	 * @param fileName 图片名
	 */
	public synchronized void delete(String fileName) {
		// Scans the directory listing for an exact name match; a missing directory or file name is
		// ignored without error.
		File files = context.getFilesDir(); //获取私有文件目录
		if(files.exists() && files.isDirectory()) { //判断路径是否存在 
			File[] allFiles = files.listFiles();
			if(allFiles != null) {
				for (File file : allFiles) {
					if(fileName.equals(file.getName())) {
						file.delete();
					}
				}
			}
		}
	}
	
}
