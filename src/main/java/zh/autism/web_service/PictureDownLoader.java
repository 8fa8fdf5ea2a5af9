/*
 * Refreshes the main-screen picture set and the welcome picture from the app server. Each method
 * first sends a GET only to read the content length and compares it with the size saved in
 * preferences. A POST to the same path fetches the data only when that length is positive and
 * differs from the saved one. Both methods block on network I/O, and they end without any report
 * when a request or number parse fails.
 */
package zh.autism.web_service;

import android.content.Context;

import com.beldavia.dao.PictureFileDao;
import com.beldavia.dao.PictureInfoDao;
import com.beldavia.dao.PreferenceDao;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

import zh.autism.bean.PictureBean;

public class PictureDownLoader
{
	public void downloadPicture(Context context)
	{
		try
		{
			String path = "http://appserver.example/app/servlet/picture";// 创建URL
			DefaultHttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 30000);
			HttpGet get = new HttpGet(path);
			// Only the entity length of this response is used; its body is discarded below.
			HttpResponse response = client.execute(get);
			if (response.getStatusLine().getStatusCode() == 200)
			{
				PreferenceDao preferenceDao = new PreferenceDao(context);
				long oldSize = preferenceDao.getMainPictureSize();
				long newSize = response.getEntity().getContentLength();
				// Releases the GET's connection so the same client can execute the POST.
				response.getEntity().consumeContent();
				// getContentLength gives -1 when the length is unknown, so an unknown length never
				// triggers a download. For example, a saved size of 0 and a new length of 52000
				// does trigger one.
				if (oldSize != newSize && newSize > 0)
				{
					HttpPost post = new HttpPost(path);
					HttpResponse postResponse = client.execute(post);
					if (postResponse.getStatusLine().getStatusCode() == 200)
					{
						Header[] pictureNumberHeader = postResponse
								.getHeaders("PictureNumber");
						Header[] pictureFileNameHeader = postResponse
								.getHeaders("PictureFileName");
						if (pictureNumberHeader == null
								|| pictureNumberHeader.length == 0
								|| pictureFileNameHeader == null)
						{
							// Returning here leaves the saved size unchanged, so the next call
							// checks the server again.
							return;
						}
						// A non-numeric count throws NumberFormatException, which the last catch
						// below absorbs.
						int pictureNumber = Integer.valueOf(pictureNumberHeader[0]
								.getValue());
						// The count must not exceed the number of file-name headers. For example,
						// a count of 3 with two names returns here.
						if (pictureNumber < 0
								|| pictureNumber > pictureFileNameHeader.length)
						{
							return;
						}
						preferenceDao.setMainPictureSize(newSize);
						// One bean is made per announced picture. The min bounds in the loops
						// below ignore any extra header values and leave beans without values when
						// headers run short.
						PictureBean[] beans = new PictureBean[pictureNumber];
						int i;
						for (i = 0; i < beans.length; i++)
						{
							beans[i] = new PictureBean();
						}
						if (pictureFileNameHeader != null)
						{
							for (i = 0; i < Math.min(pictureFileNameHeader.length, beans.length); i++)
							{
								beans[i].setFileName(pictureFileNameHeader[i]
										.getValue());
							}
						}
						Header[] pictureFileLinkHeader = postResponse
								.getHeaders("PictureFileLink");
						if (pictureFileLinkHeader != null)
						{
							for (i = 0; i < Math.min(pictureFileLinkHeader.length, beans.length); i++)
							{
								String fileLink = pictureFileLinkHeader[i].getValue();
								// The literal text "null" is treated the same as a missing link.
								if (fileLink == null || "null".equals(fileLink))
								{
									fileLink = null;
								}
								else
								{
									if (!fileLink.contains("http"))
									{
										fileLink = new StringBuilder(
												"http://appserver.example/app")
												.append(fileLink).toString();
									}
								}
								beans[i].setFileLink(fileLink);
							}
						}
						Header[] pictureLengthHeader = postResponse
								.getHeaders("PictureLength");
						if (pictureLengthHeader != null)
						{
							for (i = 0; i < Math.min(pictureLengthHeader.length, beans.length); i++)
							{
								beans[i].setFileSize(Long.valueOf(pictureLengthHeader[i]
										.getValue()));
							}
						}
						PictureInfoDao infoDao = new PictureInfoDao(context);
						PictureFileDao fileDao = new PictureFileDao(context);
						InputStream is = postResponse.getEntity().getContent();
						BufferedInputStream bis = new BufferedInputStream(is);
						// The single POST body carries all the pictures, and the beans with their
						// sizes are passed along so the DAO can write the files.
						fileDao.savePictures(beans, bis);
						bis.close();
						// Old picture records are replaced only after savePictures has returned.
						infoDao.clear();
						for (PictureBean bean : beans)
						{
							infoDao.insert(bean);
						}
					}
				}
			}
		}
		catch (ClientProtocolException e)
		{
		}
		catch (IOException e)
		{
		}
		catch (NumberFormatException e)
		{
		}
	}

	public void downloadWellComePicture(Context context)
	{
		try
		{
			String path = "http://appserver.example/app/servlet/wellcomePicture";// 创建URL
			DefaultHttpClient client = new DefaultHttpClient();
			// The timeout here is 5 seconds, against 30 for the picture set.
			client.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 5000);
			HttpGet get = new HttpGet(path);
			HttpResponse response = client.execute(get);
			if (response.getStatusLine().getStatusCode() == 200)
			{
				PreferenceDao preferenceDao = new PreferenceDao(context);
				long oldSize = preferenceDao.getWellcomePictureSize();
				long newSize = response.getEntity().getContentLength();
				response.getEntity().consumeContent();
				if (oldSize != newSize && newSize > 0)
				{
					HttpPost post = new HttpPost(path);
					HttpResponse postResponse = client.execute(post);
					if (postResponse.getStatusLine().getStatusCode() == 200)
					{
						// The welcome picture always uses the fixed name wellcome.png, and its
						// size is taken from the GET's length.
						PictureBean bean = new PictureBean();
						bean.setFileName("wellcome.png");
						bean.setFileSize(newSize);
						PictureFileDao fileDao = new PictureFileDao(context);
						InputStream is = postResponse.getEntity().getContent();
						BufferedInputStream bis = new BufferedInputStream(is);
						fileDao.savePicture(bean, bis);
						bis.close();
						// The size is saved only after the picture is written and the stream
						// closed, so an IOException before this point keeps the old size and the
						// next call downloads again.
						preferenceDao.setWellcomePictureSize(newSize);
					}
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
