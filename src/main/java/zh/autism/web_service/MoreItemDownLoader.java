/*
 * Fetches the 更多 items from the app server and parses the XML reply; when parsing yields a list,
 * it stores that list through the DAO in place of the stored items.
 */
package zh.autism.web_service;

import android.content.Context;

import com.beldavia.dao.MoreItemDao;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import zh.autism.bean.MoreItemBean;
import zh.autism.xml.XmlParser;

public class MoreItemDownLoader
{
	/**
	 * Fetches the items of the 更多 tab; a parsed list replaces every stored item, and a failed or
	 * empty reply keeps the stored ones.
	 */
	public void downloadMoreItem(Context context)
	{
		try
		{
			String path = "http://appserver.example/app/servlet/moreItem";// 创建URL
			DefaultHttpClient client = new DefaultHttpClient();
			// Only the read timeout is set, to 5000 ms; connecting waits as long as the client's
			// default allows.
			client.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 5000);
			HttpGet get = new HttpGet(path);
			HttpResponse response = client.execute(get);
			// Any status other than 200 leaves the stored items untouched.
			if (response.getStatusLine().getStatusCode() == 200)
			{
				String content = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
				List<MoreItemBean> beans = XmlParser.parserMoreItem(content);
				if (beans != null)
				{
					MoreItemDao dao = new MoreItemDao(context);
					// Clearing before inserting makes the new list replace the old rather than add
					// to it.
					dao.clear();
					dao.insertAll(beans);
				}
			}
		}
		catch (ClientProtocolException e)
		{
		}
		catch (IOException e)
		{
		}
	}
}
