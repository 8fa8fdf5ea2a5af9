/*
 * Keeps picture file names and their links in the picture_info table. Each synchronized method
 * opens a database from DBHelper, runs one statement or query and closes it, so calls on the same
 * object run one at a time.
 */
package com.beldavia.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.beldavia.dbhelper.DBHelper;

import java.util.ArrayList;
import java.util.List;

import zh.autism.bean.PictureBean;

/**
 * 图片信息Dao类
 */
public class PictureInfoDao {
	
	DBHelper helper;
	
	public PictureInfoDao(Context context) {
		helper = new DBHelper(context);
	}
	
	/**
	 * 添加图片信息到数据库中
	 * @param bean 图片信息类
	 */
	public synchronized void insert(PictureBean bean) {
		SQLiteDatabase database = helper.getWritableDatabase();
		// No duplicate check is made here, so saving the same name twice adds two rows unless the
		// table itself forbids it.
		String sql = "insert into picture_info(fileName,fileLink) values(?,?)";
		Object[] content = new Object[]{
				bean.getFileName(),
				bean.getFileLink()
		};
		database.execSQL(sql, content);
		database.close();
	}
	
	/**
	 * 获取数据库中的图片信息
	 * @return 返回一个图片信息类的集合
	 */
	public synchronized List<PictureBean> findAll() {
		// Empty list rather than null when no rows exist; only fileName and fileLink are filled
		// in.
		List<PictureBean> beanList = new ArrayList<PictureBean>();
		SQLiteDatabase database = helper.getReadableDatabase();
		String sql = "select * from picture_info";
		Cursor cursor = database.rawQuery(sql, null);
		while(cursor.moveToNext()) {
			PictureBean bean = new PictureBean();
			bean.setFileName(cursor.getString(cursor.getColumnIndex("fileName")));
			bean.setFileLink(cursor.getString(cursor.getColumnIndex("fileLink")));
			beanList.add(bean);
		}
		cursor.close();
		database.close();
		return beanList;
	}
	
	/**
	 * 清空数据库中的图片信息
	 */
	public synchronized void clear() {
		SQLiteDatabase database = helper.getWritableDatabase();
		// Removes every row; the picture files themselves stay on disk.
		String sql = "delete from picture_info";
		database.execSQL(sql);
		database.close();
	}
}
