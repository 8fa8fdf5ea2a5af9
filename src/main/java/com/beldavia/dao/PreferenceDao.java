/*
 * Wraps several SharedPreferences files, each holding one kind of small setting: the login record,
 * course display type, update notes, weather, about-us text and two picture sizes. Each setter
 * opens its file, writes through an Editor and commits synchronously; each getter reads with a
 * default so an unset key still gives a usable value. Only getRecord can return null. The files
 * share no state, so the methods may be called in any order.
 */
package com.beldavia.dao;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import zh.autism.bean.VersionInfoBean;
import zh.autism.bean.WeatherBean;

/**
 * 偏好设置Dao类，里面包含了增查改
 */
public class PreferenceDao {

	private Context context;

	public PreferenceDao(Context context) {
		this.context = context;
	}

	/**
	 * 保存用户登录时的用户名和密码
	 * @param username 用户名
	 * @param password 密码
	 */
	public void insertRecord(String username,String password) {
		// Saving a login also turns auto login on, so getRecord reports auto_login true until
		// setRecordAutoFalse or clearRecordLogin runs.
		SharedPreferences sf = context.getSharedPreferences("record", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sf.edit();
		editor.putString("username", username);
		editor.putString("password", password);
		editor.putBoolean("auto_login", true);
		editor.commit();
	}
	
	/**
	 * 获取用户登录的记录
	 */
	public Map<String,Object> getRecord() {
		// Stays null unless both username and password are stored; auto_login falls back to false.
		Map<String,Object> map = null;
		SharedPreferences sf = context.getSharedPreferences("record", Context.MODE_PRIVATE);
		String username = sf.getString("username", null);
		String password = sf.getString("password", null);
		boolean login_flag = sf.getBoolean("auto_login", false);
		if((username != null) && (password != null)) {
			map = new HashMap<String,Object>();
			map.put("username", username);
			map.put("password", password);
			map.put("auto_login", login_flag);
		}
		return map;
	}
	
	/**
	 * 取消自动登录
	 */
	public void setRecordAutoFalse() {
		SharedPreferences sf = context.getSharedPreferences("record", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sf.edit();
		// Username and password stay stored, so getRecord still returns them, now with auto_login
		// false.
		editor.putBoolean("auto_login", false);
		editor.commit();
	}
	
	/**
	 * 清空登录记录
	 */
	public void clearRecordLogin() {
		SharedPreferences sf = context.getSharedPreferences("record", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sf.edit();
		editor.putBoolean("auto_login", false);
		// Putting null removes the key, so getRecord returns null after this commit.
		editor.putString("username", null);
		editor.putString("password", null);
		editor.commit();
	}
	
	/**
	 * 插入记录的展示类型
	 */
	public void insertShowType(int showType) {
		SharedPreferences sf = context.getSharedPreferences("courseShow", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sf.edit();
		editor.putInt("showType",showType);
		editor.commit();
	}
	
	/**
	 * 获取记录的显示类型
	 */
	public int getShowType() {
		SharedPreferences sf = context.getSharedPreferences("courseShow", Context.MODE_PRIVATE);
		// 1 is returned when no type has been stored.
		int showType = sf.getInt("showType", 1);
		return showType;
	}
	
	/**
	 * 插入更新信息数据
	 */
	public void insertVersionInfo(VersionInfoBean bean) {
		SharedPreferences sf = context.getSharedPreferences("versionInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sf.edit();
		editor.putString("title",bean.getUpdateTitle());
		editor.putString("log",bean.getUpdateLog());
		editor.putString("function", bean.getUpdateFunction());
		editor.commit();
	}
	
	/**
	 * 获取更新信息数据
	 */
	public VersionInfoBean getVersionInfo() {
		// The defaults below are all non-null, so a bean is always returned, holding an empty
		// title and the stock texts when nothing was saved.
		VersionInfoBean bean = null;
		SharedPreferences sf = context.getSharedPreferences("versionInfo", Context.MODE_PRIVATE);
		String title = sf.getString("title", "");
		String log = sf.getString("log", "无更新日志");
		String function = sf.getString("function", "无新功能介绍");
		if((function != null) && (log != null) && (title != null)) {
			bean = new VersionInfoBean();
			bean.setUpdateTitle(title);
			bean.setUpdateLog(log);
			bean.setUpdateFunction(function);
		}
		return bean;
	}
	
	/**
	 * 插入天气数据
	 */
	public void insertWeather(WeatherBean weatherBean) {
		// A null bean is ignored, leaving the earlier weather values in place.
		if(weatherBean != null) {
			SharedPreferences sf = context.getSharedPreferences("weather", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sf.edit();
			editor.putString("tempHigh",weatherBean.getTempHigh());
			editor.putString("tempLow",weatherBean.getTempLow());
			editor.putString("date",weatherBean.getDate());
			editor.putString("week", weatherBean.getWeek());
			editor.putString("info", weatherBean.getInfo());
			editor.commit();
		}
	}
	
	/**
	 * 获取天气数据
	 */
	public WeatherBean getWeather() {
		SharedPreferences sf = context.getSharedPreferences("weather", Context.MODE_PRIVATE);
		// Unset keys come back as empty strings, so before any weather is saved the bean has blank
		// fields.
		WeatherBean bean = new WeatherBean();
		bean.setDate(sf.getString("tempNow", ""));
		bean.setTempHigh(sf.getString("tempHigh", ""));
		bean.setTempLow(sf.getString("tempLow", ""));
		bean.setDate(sf.getString("date", ""));
		bean.setWeek(sf.getString("week", ""));
		bean.setInfo(sf.getString("info", ""));
		return bean;
	}
	
	/**
	 * 插入关于我们界面的内容
	 */
	public void insertAboutUs(String content) {
		// Null or empty text is ignored, so stored content is never replaced by an empty value.
		if((content != null) && !("".equals(content))) {
			SharedPreferences sf = context.getSharedPreferences("aboutus", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sf.edit();
			editor.putString("content", content);
			editor.commit();
		}
	}
	
	/**
	 * 获取关于我们界面的内容
	 */
	public String getAboutUs() {
		SharedPreferences sf = context.getSharedPreferences("aboutus", Context.MODE_PRIVATE);
		// Empty string when nothing has been saved.
		String content = sf.getString("content", "");
		return content;
	}
	
	/**
	 * 设置欢迎界面图片文件大小
	 */
	public void setWellcomePictureSize(long size) {
		// Each picture size lives in its own preference file under the same key "size".
		SharedPreferences sf = context.getSharedPreferences("wellcomePictureInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sf.edit();
		editor.putLong("size", size);
		editor.commit();
	}
	
	/**
	 * 获取欢迎界面图片大小
	 */
	public long getWellcomePictureSize() {
		SharedPreferences sf = context.getSharedPreferences("wellcomePictureInfo", Context.MODE_PRIVATE);
		// 0 when no size has been saved yet.
		return sf.getLong("size", 0);
	}
	
	/**
	 * 设置主界面图片文件大小
	 */
	public void setMainPictureSize(long size) {
		SharedPreferences sf = context.getSharedPreferences("mainPictureInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sf.edit();
		editor.putLong("size", size);
		editor.commit();
	}
	
	/**
	 * 获取主界面图片大小
	 */
	public long getMainPictureSize() {
		SharedPreferences sf = context.getSharedPreferences("mainPictureInfo", Context.MODE_PRIVATE);
		// 0 when no size has been saved yet.
		return sf.getLong("size", 0);
	}
}
