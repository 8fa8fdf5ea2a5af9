/*
 * Fetches the app package into syau/syau.apk on external storage on a background thread. It sends
 * the same Handler codes as the general downloader: 10 with the length, 20 with a percentage, and
 * -9 or -10 on failure. A static isRunning flag is shared by all instances. The constructor
 * deletes an old file only while no download is running, and the thread does nothing if one
 * already is. getAppFile gives the same path so that callers can pick up the finished file.
 */
package com.beldavia.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class NewVersionDownder {

	private static final String fileName = "syau.apk";// 文件名
	/**
	 * Set when a worker thread starts and cleared when it finishes or when either caught exception
	 * occurs.
	 */
	private static boolean isRunning = false;// 防止重复启动下载

	private long fileLength;// 文件的总长度
	private Handler handler;// 下载过程要通知handler更新界面状态
	private final String urlPath = "http://app-updates.example/app/latest";// 下载地址

	public NewVersionDownder(Handler handler, Context context,
			String newVersion) {
		this.handler = handler;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String path = Environment.getExternalStorageDirectory().getPath()
					+ "/syau";
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			File file = new File(dir, NewVersionDownder.fileName);
			// Keeps a download that is in progress from having its file deleted under it.
			if (file.exists() && !isRunning)// 如果已存在过一个同名的则删除（正在下载的除外）
			{
				file.delete();
			}
		}

		new MyThread().start();
	}

	class MyThread extends Thread {

		public void run() {
			// A second thread started while the flag is set returns without sending any message.
			if (!isRunning) {
				isRunning = true;
				try {
					URL url = new URL(urlPath);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setReadTimeout(5000);
					conn.setRequestMethod("GET");

					// 获取整个文档的长度，没有长度头时为-1
					fileLength = conn.getContentLength();
					Message msg = new Message();
					msg.what = 10;
					Bundle data = new Bundle();
					// Stored as a long, so the receiver must read "fileLength" with getLong,
					// unlike DownLoader, which uses putInt.
					data.putLong("fileLength", fileLength);
					msg.setData(data);
					handler.sendMessage(msg);

					InputStream is = conn.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is);
					int hasReadLength = 0;
					long amount = 0;
					byte[] b = new byte[1024];
					// 保存至手机的SD卡的/sdcard/syau目录下
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						String path = Environment.getExternalStorageDirectory()
								.getPath() + "/syau";

						File dir = new File(path);
						if (!dir.exists()) {
							dir.mkdirs();
						}

						File file = new File(dir, fileName);
						FileOutputStream fos = new FileOutputStream(file);

						while ((hasReadLength = bis.read(b)) != -1) {
							fos.write(b, 0, hasReadLength);
							amount += hasReadLength;
							msg = new Message();
							msg.what = 20;
							data = new Bundle();
							data.putInt("progress",
									(int) (100.0 * amount / fileLength));
							msg.setData(data);
							handler.sendMessage(msg);
						}
						fos.close();
					}
					bis.close();
					is.close();
					isRunning = false;
				} catch (MalformedURLException e) {
					// Here -9 means a malformed URL, whereas DownLoader uses -9 for an unknown
					// host.
					handler.sendEmptyMessage(-9);
					isRunning = false;
				} catch (IOException e) {
					handler.sendEmptyMessage(-10);
					isRunning = false;
				}
			}
		}
	}

	/**
	 * 获得已下载文件（apk）
	 * 
	 * @return apk文件
	 */
	public static File getAppFile() {
		// Creates the directory as a side effect and returns the path whether or not the file
		// exists; returns null only when storage is not mounted.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String path = Environment.getExternalStorageDirectory().getPath()
					+ "/syau";
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			return new File(dir, fileName);
		}
		return null;
	}
}
