/*
 * Downloads a file from a URL into the syau folder on external storage on a background thread, and
 * reports to a Handler with message codes. The codes are 30 for a file already present, 10 with
 * the total length, 20 with a percentage, -9 for an unknown host and -10 for any other failure.
 * DownloadDao keeps a record per URL: a new URL is recorded before downloading, and a failure
 * deletes the record so the next attempt starts over.
 */
package com.beldavia.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.beldavia.dao.DownloadDao;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

public class DownLoader {

	/**
	 * Filled in by the worker thread from the Content-Length header.
	 */
	public int fileLength;
	private String urlName;
	private Handler handler;
	private String fileName;
	private DownloadDao dao;

	public DownLoader(String urlName, String fileName, Handler handler,
			Context context) {
		this.urlName = urlName;
		this.fileName = fileName;
		this.handler = handler;

		dao = new DownloadDao(context);
		String filePath = dao.findByUrlName(urlName);
		// A recorded URL whose file is missing, or whose storage is not mounted, falls through and
		// is downloaded again.
		if (filePath != null) {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String path = Environment.getExternalStorageDirectory()
						.getPath()
						+ "/syau";
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}

				File file = new File(dir, this.fileName);
				if (file.exists()) {
					// Returning here skips starting the thread, so code 30 is the only message
					// sent.
					this.handler.sendEmptyMessage(30);
					return;
				}
			}
		} else {
			dao.insert(urlName, fileName);
		}

		new MyThread().start();
	}

	class MyThread extends Thread {

		public void run() {
			try {
				URL url = new URL(urlName);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setReadTimeout(5000);
				conn.setRequestMethod("GET");

				// 获取整个文档的长度
				fileLength = conn.getContentLength();
				Message msg = new Message();
				msg.what = 10;
				Bundle data = new Bundle();
				data.putInt("fileLength", fileLength);
				msg.setData(data);
				handler.sendMessage(msg);

				InputStream is = conn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				int hasRead = 0;
				int amount = 0;
				byte[] b = new byte[1024];
				// 保存至手机的SD卡的/syau目录下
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

					while ((hasRead = bis.read(b)) != -1) {
						fos.write(b, 0, hasRead);
						amount += hasRead;
						msg = new Message();
						msg.what = 20;
						data = new Bundle();
						// The 100.0 forces floating-point division: 51200 of 102400 bytes gives
						// 50.
						data.putInt("progress",
								(int) (100.0 * amount / fileLength));
						msg.setData(data);
						handler.sendMessage(msg);
					}
					fos.close();
				}
				bis.close();
				is.close();
			} catch (UnknownHostException e) {
				// Dropping the record makes the next DownLoader for this URL treat it as new and
				// download it again.
				dao.delete(urlName); // 下载失败，下次重新下载
				handler.sendEmptyMessage(-9);
			} catch (Exception e) {
				dao.delete(urlName);
				handler.sendEmptyMessage(-10);
			}
		}
	}

}
