/*
 * Wraps one shared Apache HTTP client in a Binder so a bound Android service can hand callers a
 * set of blocking fetch methods against one server. Each method builds a URL from IP, sends a GET
 * or POST, and on status 200 copies the body into a fresh Bundle under a method-specific key; on
 * any other status it returns that Bundle empty. The login overloads set the static user and
 * ISLOGIN fields on success. The grade, course, test and teacher fetches return data only while
 * ISLOGIN is true, so a login must succeed first.
 */
package zh.autism.web_service;

import android.os.Binder;
import android.os.Bundle;

import com.beldavia.syau.WellcomeActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class WebBinder extends Binder implements IClient{ 

	/**
	 * Reused for every request; DefaultHttpClient keeps its cookie store between calls, so any
	 * session the server sets during login goes with the later fetches.
	 */
	private DefaultHttpClient client;
	
	/**
	 * Static, so every instance shares it; only a login that gets message 1 sets it true, and
	 * nothing in this class sets it back to false.
	 */
	public static boolean ISLOGIN = false;
	public static String user = "";
	
	public final static String IP = "app-server.example/mobile";
	
	public WebBinder(DefaultHttpClient client){
		this.client = client;
	}
	
	//获取SystemInfoXml并以文本的形式传回
	public synchronized Bundle getSystemInfoXml(String user) throws IOException {
		// Callers read content only when it is present: a non-200 status leaves the Bundle empty,
		// while transport failures come out as IOException from execute.
		Bundle data = new Bundle();
		String url = "http://"+IP+"/servlet/system";
		HttpGet get = new HttpGet(url);
		// The username header comes from the argument rather than the static user field, and the
		// imei header comes from WellcomeActivity.IMEI.
		get.addHeader("username", user);
		get.setHeader("imei", WellcomeActivity.IMEI);
		
		HttpResponse response = client.execute(get);
		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			HttpEntity entity = response.getEntity();
			String content = EntityUtils.toString(entity, HTTP.UTF_8);
			data.putString("content", content);
			if (entity != null) {
				// Releasing the entity returns the connection to the shared client so the next
				// request on it can go ahead.
				entity.consumeContent();
			}
		} else {
			// Even on a failed status the body is drained, so the connection is released in the
			// same way.
			response.getEntity().consumeContent();
		}
		return data;
	}

	//获取InformXML并以文本的形式传回
	public synchronized Bundle getOfficeInformXML() throws IOException {
		Bundle data = new Bundle();
		// Unlike the system info request, this one sends no username or imei headers.
		String url = "http://"+IP+"/servlet/inform";
		HttpGet get = new HttpGet(url);
		HttpResponse response = client.execute(get);
		
		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			HttpEntity entity = response.getEntity();
			String content = EntityUtils.toString(entity, HTTP.UTF_8);
			data.putString("content", content);
			if (entity != null) {
				entity.consumeContent();
			}
		} else {
			response.getEntity().consumeContent();
		}
		return data;
	}
	
	//获取验证码
	public synchronized Bundle getCheckCodeFromServer()throws ClientProtocolException,
			IOException {
		Bundle data = new Bundle();
		String url = "http://"+IP+"/servlet/checkimg";
		HttpGet get = new HttpGet(url);
		HttpResponse response = client.execute(get);
		
		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			HttpEntity entity = response.getEntity();
			// The body is kept as raw bytes under img rather than as text.
			byte[] buffer = EntityUtils.toByteArray(entity);
			data.putByteArray("img", buffer);
			if (entity != null) {
				entity.consumeContent();
			}
		} else {
			response.getEntity().consumeContent();
		}
		return data;
	}
	
	// 密码加密
	private String encipher(String pwd) {
		// Shifts each character code up by 123 and casts it back to char, so a (97) becomes (char)
		// 220 and 1 (49) becomes (char) 172. An empty string gives an empty string, and the result
		// is what the server receives as the password.
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < pwd.length(); i++) {
			int number = pwd.charAt(i);
			int check = number + 123;
			char c = (char) check;
			buffer.append(c);
		}
		return buffer.toString();
	}
	
	//获取成绩的xml
	public synchronized Bundle getGradeXML() throws IOException{
		// The request is sent even when ISLOGIN is false; the body is then discarded and the
		// Bundle comes back empty, just as for a non-200 status.
		Bundle data = new Bundle();
		String url = "http://"+IP+"/servlet/allGrade";
		HttpGet get = new HttpGet(url);
		HttpResponse response = client.execute(get);
		
		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK&&ISLOGIN){
			HttpEntity entity = response.getEntity();
			String content = EntityUtils.toString(entity, HTTP.UTF_8);
			// Stored under gradeXml, not content, so callers must read that key.
			data.putString("gradeXml", content);
			if (entity != null) {
				entity.consumeContent();
			}
		} else {
			response.getEntity().consumeContent();
		}
		return data;
	}
	
	// 获取课表
	public synchronized Bundle getCourseXML() throws IOException {
		// Same login-gated pattern as getGradeXML, with the body under courseXml.
		Bundle data = new Bundle();
		String url = "http://"+IP+"/servlet/course";
		HttpGet get = new HttpGet(url);
		HttpResponse response = client.execute(get);
		
		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK&&ISLOGIN){
			HttpEntity entity = response.getEntity();
			String content = EntityUtils.toString(entity, HTTP.UTF_8);
			data.putString("courseXml", content);
			if (entity != null) {
				entity.consumeContent();
			}
		} else {
			response.getEntity().consumeContent();
		}
		return data;
	}
	
	//获取考试安排的XML
	public synchronized Bundle getTestXML() throws IOException {
		// Login-gated like getGradeXML; the body goes under testXml.
		Bundle data = new Bundle();
		String url = "http://"+IP+"/servlet/test";
		HttpGet get = new HttpGet(url);
		HttpResponse response = client.execute(get);
		
		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK&&ISLOGIN){
			HttpEntity entity = response.getEntity();
			String content = EntityUtils.toString(entity, HTTP.UTF_8);
			data.putString("testXml", content);
			if (entity != null) {
				entity.consumeContent();
			}
		} else {
			response.getEntity().consumeContent();
		}
		return data;
	}
	
	//获取老师学生的XML
	public synchronized Bundle getTeacherStudentXml() throws IOException{
		// Login-gated like getGradeXML; the body goes under teacherStudentXml.
		Bundle data = new Bundle();
		String url = "http://"+IP+"/servlet/teacherStudent";
		HttpGet get = new HttpGet(url);
		HttpResponse response = client.execute(get);
		
		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK&&ISLOGIN){
			HttpEntity entity = response.getEntity();
			String content = EntityUtils.toString(entity, HTTP.UTF_8);
			data.putString("teacherStudentXml", content);
			if (entity != null) {
				entity.consumeContent();
			}
		} else {
			response.getEntity().consumeContent();
		}
		return data;
	}

	//获取老师课表的xml
	public synchronized Bundle getTeacherCourseXml() throws IOException {
		// Login-gated like getGradeXML; the body goes under teacherCourseXml.
		Bundle data = new Bundle();
		String url = "http://"+IP+"/servlet/teacherCourse";
		HttpGet get = new HttpGet(url);
		HttpResponse response = client.execute(get);
		
		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK&&ISLOGIN){
			HttpEntity entity = response.getEntity();
			String content = EntityUtils.toString(entity, HTTP.UTF_8);
			data.putString("teacherCourseXml", content);
			if (entity != null) {
				entity.consumeContent();
			}
		} else {
			response.getEntity().consumeContent();
		}
		return data;
	}

	//获取老师监考XML
	public synchronized Bundle getTeacherTestXml() throws IOException {
		// Login-gated like getGradeXML; the body goes under teacherTestXml.
		Bundle data = new Bundle();
		String url = "http://"+IP+"/servlet/teacherTest";
		HttpGet get = new HttpGet(url);
		HttpResponse response = client.execute(get);
		
		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK&&ISLOGIN){
			HttpEntity entity = response.getEntity();
			String content = EntityUtils.toString(entity, HTTP.UTF_8);
			data.putString("teacherTestXml", content);
			if (entity != null) {
				entity.consumeContent();
			}
		} else {
			response.getEntity().consumeContent();
		}
		return data;
	}

	//检查更新
	@Override
	public Bundle getNewVersion() throws IOException {
		// Not synchronized, unlike the fetches above, and not gated by ISLOGIN; the body goes
		// under version.
		Bundle data = new Bundle();
		String url = "http://"+IP+"/servlet/version";
		HttpGet get = new HttpGet(url);
		HttpResponse response = client.execute(get);
		
		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			HttpEntity entity = response.getEntity();
			String content = EntityUtils.toString(entity, HTTP.UTF_8);
			data.putString("version", content);
			if (entity != null) {
				entity.consumeContent();
			}
		} else {
			response.getEntity().consumeContent();
		}
		return data;
	}
	
	//检查更新的内容
	@Override
	public Bundle getNewVersionInfoXml() throws IOException {
		// Not synchronized and not gated by ISLOGIN; the body goes under versionInfo.
		Bundle data = new Bundle();
		String url = "http://"+IP+"/servlet/versionInfo";
		HttpGet get = new HttpGet(url);
		HttpResponse response = client.execute(get);
		
		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			HttpEntity entity = response.getEntity();
			String content = EntityUtils.toString(entity, HTTP.UTF_8);
			data.putString("versionInfo", content);
			if (entity != null) {
				entity.consumeContent();
			}
		} else {
			response.getEntity().consumeContent();
		}
		return data;
	}
	
	//带验证码登录
	public synchronized Bundle login(String username, String password,
			String checkcode) throws ClientProtocolException, IOException {
		// Posts a UTF-8 form with the username, the shifted password from encipher, the typed
		// checkcode and auto_login false, plus the imei header.
		Bundle data = new Bundle();
		String url = "http://"+IP+"/servlet/login";
		HttpPost post = new HttpPost(url);
		post.setHeader("imei", WellcomeActivity.IMEI);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username", username));
		params.add(new BasicNameValuePair("password", encipher(password)));
		params.add(new BasicNameValuePair("checkcode", checkcode));
		params.add(new BasicNameValuePair("auto_login", "false"));
		post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		
		HttpResponse response = client.execute(post);
		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			Header[] messages = response.getHeaders("message");
			if(messages.length==0||messages==null){
				return data;
			}
			// Only the first message header is read, and it is parsed as an integer; a non-numeric
			// value throws NumberFormatException out of this method.
			Integer msg = Integer.parseInt(messages[0].getValue());
			data.putInt("message", msg);
			// Message 1 records the username in the static user field and sets ISLOGIN; any other
			// value reads the response body as bytes into img, next to the message code.
			if(msg==1){
				user = username;
				ISLOGIN = true;
			}else{
				byte[] imgByte = EntityUtils.toByteArray(response.getEntity());
				data.putByteArray("img", imgByte);
			}
		}else {
			response.getEntity().consumeContent();
		}
		return data;
	}
	
	//不带验证码的登录
	public synchronized Bundle login(String username, String password)
			throws ClientProtocolException, IOException {
		Bundle data = new Bundle();
		// Same request and response handling as the three-argument login, except that the
		// checkcode field is a fixed literal and auto_login is true.
		String url = "http://"+IP+"/servlet/login";
		HttpPost post = new HttpPost(url);
		post.setHeader("imei", WellcomeActivity.IMEI);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username", username));
		params.add(new BasicNameValuePair("password", encipher(password)));
		params.add(new BasicNameValuePair("checkcode", "12312"));
		params.add(new BasicNameValuePair("auto_login", "true"));
		post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		
		HttpResponse response = client.execute(post);
		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			Header[] messages = response.getHeaders("message");
			if(messages.length==0||messages==null){
				return data;
			}
			Integer msg = Integer.parseInt(messages[0].getValue());
			data.putInt("message", msg);
			if(msg==1){
				user = username;
				ISLOGIN = true;
			}else{
				byte[] imgByte = EntityUtils.toByteArray(response.getEntity());
				data.putByteArray("img", imgByte);
			}
		}else {
			response.getEntity().consumeContent();
		}
		return data;
	}

	@Override
	public Bundle getAboutUsContent() throws IOException {
		// Not synchronized and not gated by ISLOGIN; the body goes under content.
		Bundle data = new Bundle();
		String url = "http://"+IP+"/servlet/aboutUs";
		HttpGet get = new HttpGet(url);
		HttpResponse response = client.execute(get);
		
		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			HttpEntity entity = response.getEntity();
			String content = EntityUtils.toString(entity, HTTP.UTF_8);
			data.putString("content", content);
			if (entity != null) {
				entity.consumeContent();
			}
		} else {
			response.getEntity().consumeContent();
		}
		return data;
	}
	
}
