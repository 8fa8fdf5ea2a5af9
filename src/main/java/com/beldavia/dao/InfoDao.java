/*
 * Contract for storing InfoBean records: clear, insert, update, delete, list all, and find by
 * title and time.
 */
package com.beldavia.dao;

import java.util.List;

import zh.autism.bean.InfoBean;

public interface InfoDao {
	public void clear();
	public void insert(InfoBean bean);
	public InfoBean findByTitleAndTime(String title, String time);
	public void update(InfoBean bean);
	public void delete(InfoBean bean);
	public List<InfoBean> findAll();
}
