/*
 * Sends a teacher's message and a read receipt to the app server as UTF-8 form POSTs with a
 * 10-second socket timeout. SendInfo reports its outcome to the caller's Handler as a message
 * code. SendReadTag sends its receipt without checking the response and does not report failures.
 * Both methods are synchronized, so calls on one instance run one at a time.
 */
package zh.autism.web_service;

import android.content.Context;
import android.os.Handler;

import com.beldavia.dao.UserInfoDao;
import com.beldavia.syau.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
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

import zh.autism.bean.InfoBean;
import zh.autism.bean.UserInfoBean;

public class TeacherSendInfoSerivce
{

	/**
	 * Posts a message to the given receivers; on status 200 a copy marked as sent is stored for
	 * the current user and message 10 goes to the handler, any other status sends -1.
	 */
	public synchronized void SendInfo(Handler handler, Context context,
			String receiverIds, InfoBean bean)
	{
		try
		{
			String path = "http://appserver.example/app/servlet/receiveInfo";
			DefaultHttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);
			HttpPost post = new HttpPost(path);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("Receiver", receiverIds));
			params.add(new BasicNameValuePair("Title", bean.getTitle()));
			params.add(new BasicNameValuePair("Time", bean.getTime()));
			params.add(new BasicNameValuePair("Content", bean.getContent()));
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == 200)
			{
				UserInfoDao dao = new UserInfoDao(context);
				// This changes the caller's bean, so the prefixed title is also what the caller
				// sees afterwards.
				bean.setTitle("【已发送】" + bean.getTitle());
				// Stored under the static MainActivity.userId, which logout sets to null.
				dao.insert(new UserInfoBean(MainActivity.userId, bean));
				handler.sendEmptyMessage(10);
			} else {
				// 服务器拒绝时按其他I/O错误报告
				handler.sendEmptyMessage(-1);
			}
		}
		catch (ClientProtocolException e)
		{
			// Protocol errors get their own code, -2. Other I/O failures, including timeouts, send
			// -1.
			handler.sendEmptyMessage(-2);
		}
		catch (IOException e)
		{
			handler.sendEmptyMessage(-1);
		}
	}

	public synchronized void SendReadTag(String reader, UserInfoBean bean)
	{
		try
		{
			String path = "http://appserver.example/app/servlet/readRecord";
			DefaultHttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);
			HttpPost post = new HttpPost(path);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("Reader", reader));
			params.add(new BasicNameValuePair("Title", bean.getTitle()));
			params.add(new BasicNameValuePair("Time", bean.getTime()));
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			// The response is neither read nor checked, and a failed receipt is dropped without
			// any signal to the caller.
			client.execute(post);
		}
		catch (ClientProtocolException e)
		{
		}
		catch (IOException e)
		{
		}
	}
}
