/*
 * Serializable record of one user's base entries in six text fields plus creation and edit times,
 * read and written by HappyDAO.
 */
package com.elbelor.happy;

import java.io.Serializable;

public class HappyBaseItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id;
	public int hb_id;
	public String username;
	public String person = "";
	public String family = "";
	public String friend = "";
	public String help = "";
	public String money = "";
	public String hobby = "";
	public String create_time = "";
	public String edit_time = "";

	// 数据库同步标记， 0：什么都不做 1：需要写入数据库  2：需要更新数据   3：需要从数据库删除
	public int flag; 
}
