/*
 * Records uncaught exceptions as XML records on external storage and later posts them to a server,
 * deleting each one the server accepts. uncaughtException formats the throwable through
 * WriteErrorToFile, which appends a record with a time child and a content child under the root of
 * log.xml in the syau/error directory. It then hands the throwable to the wrapped handler.
 * readAllErrorFromFile returns the records as strings in file order, and SendError posts them one
 * at a time and removes accepted ones by position through deleteRecord, so the list given to
 * SendError must be in the file's record order. Every file step is skipped when external storage
 * is not mounted.
 */
package com.beldavia.error;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class ErrorHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Handler run after logging; null when the no-argument constructor was used, in which case the
	 * throwable goes no further.
	 */
	private Thread.UncaughtExceptionHandler next;

	public ErrorHandler() {
	}

	public ErrorHandler(Thread.UncaughtExceptionHandler next) {
		this.next = next;
	}

	// 未捕获的异常写入日志文件，再交给原来的处理者
	public void uncaughtException(Thread thread, Throwable e) {
		// Errors and other non-Exception throwables are wrapped so WriteErrorToFile can take them;
		// the wrapper's message is the cause's toString, so an OutOfMemoryError is logged as
		// CauseBy:java.lang.OutOfMemoryError plus any message it carries.
		Exception error = e instanceof Exception ? (Exception) e : new Exception(e);
		// 记录抛出对象自己的堆栈，而不是包装处的堆栈
		error.setStackTrace(e.getStackTrace());
		WriteErrorToFile(error);
		// Logging comes first so the record is on disk before the chained handler runs, which may
		// end the process.
		if (next != null) {
			next.uncaughtException(thread, e);
		}
	}

	// 将Exception写入xml文件
	public synchronized static void WriteErrorToFile(Exception e)
	{
		// 判断是否有sdcard
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			// 格式化异常信息
			String errorContent = ""; // 这个是存储错误内容信息的
			StackTraceElement[] stackArray = e.getStackTrace();// 接收异常内容
			StringBuilder stringBuilder = new StringBuilder(errorContent);
			// Content starts with the message line, printed as CauseBy:null when the exception has
			// no message, then five labelled lines and a blank line per stack frame, so a
			// three-frame trace gives 1 + 3 × 6 = 19 lines.
			stringBuilder.append("CauseBy:" + e.getMessage() + "\n");
			for (int i = 0; i < stackArray.length; i++) {// 逐个堆栈元素记录
				stringBuilder.append("ClassName:" + stackArray[i].getClassName()
						+ "\n");// 类名
				stringBuilder.append("getFileName:"
						+ stackArray[i].getFileName() + "\n"); // 文件名
				stringBuilder.append("getLineNumber:"
						+ stackArray[i].getLineNumber() + "\n"); // 行号
				stringBuilder.append("getMethodName:"
						+ stackArray[i].getMethodName() + "\n"); // 获取方法名
				stringBuilder.append("toString:" + stackArray[i].toString()
						+ "\n"); // 错误内容
				stringBuilder.append("\n");
			}
			errorContent = stringBuilder.toString();
			// 存放错误信息的目录
			String sdcardsavepath = Environment.getExternalStorageDirectory()
					.getPath() + "/syau/error";
			File file = new File(sdcardsavepath);
			if (!file.exists()) {
				file.mkdirs();// 这里创建日志的文件夹
			}
			// Whether mkdirs succeeded is never checked; a failed create shows up later as an
			// IOException from the writer.
 
			File saveFile = new File(file, "log.xml");
			// 如果日志文件不存在，则创建文件
			if (!saveFile.exists())
			{
				// 写入空的根节点
			    FileWriter writer = null;

			    try {
			        // Only a missing file is seeded, so existing records are kept; the root holds
			        // a single space but no elements, so a fresh file reads back as zero records.
			        writer = new FileWriter(saveFile);
			        writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			        writer.write("<error> </error>");

			        writer.flush();
			    } catch (IOException ex) {
			        ex.printStackTrace();
			    } finally {
			        try {
			            if (writer != null) {
			                writer.close();
			                writer = null;
			            }
			        } catch (IOException ex) {
			            ex.printStackTrace();
			        }
			    }
			}

			// The whole file is parsed, one record is appended as the last child of the root, and
			// the whole document is written back, so each error costs a full read and rewrite; any
			// failure here, such as a malformed file, is only printed and that record is lost.
			try {
				Document doc = Dom4jUtil.getDocument(saveFile
						.getAbsolutePath());

				// 得到根节点
				Element root = doc.getRootElement();

				// 创建记录节点
				Element recordElement = DocumentHelper.createElement("record");

				Element errorTimeElement = recordElement.addElement("time");
				// Date's toString text in the default time zone, the same text
				// readAllErrorFromFile later returns after Time:.
				errorTimeElement.setText(new Date(System.currentTimeMillis())+ ""); // 错误发生时间
				Element errorContentElement = recordElement.addElement("content");
				errorContentElement.setText(errorContent); // 错误内容
	 
				// 将记录节点添加到根节点上
				root.add(recordElement);

				// 保存document
				Dom4jUtil.saveDocument(doc, saveFile.getAbsolutePath()); // 保存需要上传的错误
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Returns one string per child element of the root, in document order, built as Time: plus the
	 * time text, a newline, the content and a blank line; each string's index matches the position
	 * deleteRecord expects. A record lacking a time or content child shows null in that place. The
	 * list is empty when storage is not mounted or the directory or file is missing, and a failure
	 * while parsing or looping returns whatever was collected so far.
	 */
	public synchronized  List<String> readAllErrorFromFile() {
		List<String> records = new ArrayList<String>();
		boolean exists = true;
		// 判断是否有sdcard
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 存放错误信息的目录
			String sdcardsavepath = Environment.getExternalStorageDirectory()
					.getPath() + "/syau/error";
			File file = new File(sdcardsavepath);
			if (!file.exists()) {
				exists = false;
			}
			File saveFile = new File(file, "log.xml");
			if (!saveFile.exists()) {
				exists = false;
			}
			if (exists) {
				try {
					Document doc = Dom4jUtil.getDocument(saveFile.getAbsolutePath());

					// 得到根节点
					Element root = doc.getRootElement();

					// 得到所有记录节点
					List<Element> recordElements = root.elements();

					for (int i = 0; i < recordElements.size(); i++) {
						Element recordElement = recordElements.get(i);
						String errorTime = recordElement
								.elementText("time");
						String errorContent = recordElement.elementText("content");
						String mRecord = "Time:" + errorTime + "\n";
						mRecord += errorContent + "\n\n";
						records.add(mRecord);
					}
					return records;
				} catch (Exception e) {
					e.printStackTrace();
					return records;
				}
			}
			return records;
		}
		return records;
	}
	// 删除第index条记录
	private synchronized void deleteRecord(int index) {
		// 判断是否有sdcard
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 存放错误信息的目录
			String sdcardsavepath = Environment.getExternalStorageDirectory()
					.getPath() + "/syau/error";
			File file = new File(sdcardsavepath);
			File saveFile = new File(file, "log.xml");
			// The index counts every element child of the root as the file stands now; an index
			// out of range raises IndexOutOfBoundsException, which is caught and printed, leaving
			// the file unchanged.
			try {
				Document doc = Dom4jUtil.getDocument(saveFile.getAbsolutePath()); // 使用dom4j提供的类对文档进行载入
				// 得到根节点
				Element root = doc.getRootElement();

				// 得到所有异常记录节点

				List<Element> recordElements = root.elements();

				// Only the sent record goes; records written after the list was read stay.
				root.remove(recordElements.get(index));
				Dom4jUtil.saveDocument(doc, saveFile.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each stored error is posted on its own, together with the device information.
	 */
	public synchronized void SendError(Context context,List<String> errors) {
		// One client and one HttpPost are reused for all records; each pass replaces the entity,
		// so only the current record's form is sent.
		try {
 
			String url = "http://appserver.example/app/servlet/errorReceiver";
			DefaultHttpClient httpClient = new DefaultHttpClient();
			// 请求超时
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);
			HttpPost post = new HttpPost(url);
			int kept = 0; // 发送失败、仍在文件前部的记录数
			for(int i=0;i<errors.size();i++){
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// 添加错误内容和设备信息
				params.add(new BasicNameValuePair("Error",errors.get(i)));
				params.add(new BasicNameValuePair("PhoneModel",Build.MODEL));
				params.add(new BasicNameValuePair("SdkVersion",Build.VERSION.SDK_INT+""));
				params.add(new BasicNameValuePair("OsVersion",Build.VERSION.RELEASE));
				// 设置编码
				post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpResponse response;
				response = httpClient.execute(post);
				// Reading out the entity releases the connection so the same client can run the
				// next post.
				response.getEntity().consumeContent();
				// A 200 removes just the record that was sent; the first exception aborts the
				// remaining posts.
				if (response.getStatusLine().getStatusCode() == 200) {
					// kept is the sent record's current position in the file, because every
					// accepted earlier record has already been removed: for [A, B, C] with A
					// accepted, B refused and C accepted, A is deleted at 0, kept becomes 1, and
					// C, now second, is deleted at 1.
					deleteRecord(kept);// 如果成功的话，删除这条错误记录
				} else {
					kept++;
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
