/*
 * Reads a bundled SQLite file, opened read-only. It holds a country dialling-code table and a
 * three-level region table linked by pid, mid and sid. The queries treat rows with pid 0 and mid 0
 * as provinces, keyed by sid. Rows with mid 0 and a non-zero pid are that province's cities, and
 * rows with both set are districts. One shared instance owns the connection until closeDb closes
 * it, and the next getInstance call opens a new one. The dialling-code list is cached per
 * instance, and several region lookups return a placeholder row instead of an empty result.
 */
package com.elbelor.main.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elbelor.main.model.Area;
import com.elbelor.main.model.AreaCode;

import java.io.File;
import java.util.ArrayList;

public class AreaCodeDAO {
	/**
	 * Holds the shared instance; closeDb resets it to null so that the next getInstance call opens
	 * the file again.
	 */
	private volatile static AreaCodeDAO mInstance;
	/**
	 * Opened read-only, so this class can only query.
	 */
	private SQLiteDatabase db;
	private final String TABLE_AREA = "tb_Area";
	private final String TABLE_AREA_CODE = "tb_areaCode";
	/**
	 * Filled on the first findAllAreaCode call and then reused. It belongs to the instance, so a
	 * new instance after closeDb starts empty.
	 */
	private ArrayList<AreaCode> areaCodeList;

	/**
	 * Opens the file at a fixed path. SQLiteDatabase.openDatabase throws if the file cannot be
	 * opened, so construction fails rather than yielding an instance without a database.
	 */
	private AreaCodeDAO(){
		new File("data/data/com.elbelor/files/areaCode");
		System.out.println("----areaCode----存在----------");
		//打开文件
		db = SQLiteDatabase.openDatabase("data/data/com.elbelor/files/areaCode", null, SQLiteDatabase.OPEN_READONLY);
	}
	
	/**
	 * Creates and opens the instance on the first call, or on the first call after closeDb.
	 */
	public static AreaCodeDAO getInstance(){
		if (mInstance == null) {
			synchronized (Object.class) {
				
				mInstance = new AreaCodeDAO();
			}
		}
		return mInstance;
	}
	/**
	 * Closes this instance's connection and drops the shared reference. Any caller still holding
	 * the old instance must not query it again, and should call getInstance instead.
	 */
	public void closeDb(){
		db.close();
		mInstance = null;
	}
	
	/**
	 * The first call reads every row of tb_areaCode, mapping the country column and mobile_prefix
	 * into each entry. Later calls return the same list object, so a caller that changes it
	 * changes the cache.
	 */
	public ArrayList<AreaCode> findAllAreaCode(){
		if (areaCodeList != null) {
			return areaCodeList;
		}
		areaCodeList = new ArrayList<AreaCode>();
		Cursor cursor = db.rawQuery("select * from "+TABLE_AREA_CODE, null);
		while(cursor.moveToNext()){
			AreaCode areaCode = new AreaCode();
			areaCode.country = cursor.getString(cursor.getColumnIndex("country"));
			areaCode.code = cursor.getString(cursor.getColumnIndex("mobile_prefix"));
			areaCodeList.add(areaCode);
		}
		cursor.close();
		return areaCodeList;
	}
	
	/**
	 * Returns every province row (pid 0, mid 0). If there are none, the list holds one placeholder
	 * with id 0, sid 1 and a fixed province name.
	 */
	public ArrayList<Area> queryArea(){
		ArrayList<Area> list = new ArrayList<Area>();
		Cursor cursor = db.rawQuery("select * from " + TABLE_AREA
				+ " where pid=? and mid=?", new String[]{"0", "0"});
		if(cursor.getCount() == 0){
			Area area = new Area();
			area.id = 0;
			area.pid = 0;
			area.mid = 0;
			area.sid = 1;
			area.area_zh = "北京市";
			area.area_en = "";
			area.zip = "";
			list.add(area);
		}else{
			while(cursor.moveToNext()){
				Area area = new Area();
				area.id = cursor.getInt(cursor.getColumnIndex("id"));
				area.pid = cursor.getInt(cursor.getColumnIndex("pid"));
				area.mid = cursor.getInt(cursor.getColumnIndex("mid"));
				area.sid = cursor.getInt(cursor.getColumnIndex("sid"));
				area.area_zh = cursor.getString(cursor.getColumnIndex("area_zh"));
				area.area_en = cursor.getString(cursor.getColumnIndex("area_en"));
				area.zip = cursor.getString(cursor.getColumnIndex("zip"));
				list.add(area);
			}
		}
		cursor.close();
		return list;
	}
	/**
	 * Returns the cities of the province whose sid equals pid (rows with that pid and mid 0). If
	 * none match, it returns one all-zero, empty-string placeholder, so the list is never empty.
	 */
	public ArrayList<Area> queryArea(int pid){
		ArrayList<Area> list = new ArrayList<Area>();
		Cursor cursor = db.rawQuery("select * from " + TABLE_AREA 
				+ " where pid=? and mid=?", new String[]{pid + "", "0"});
		if (cursor.getCount() == 0) {
			Area area = new Area();
			area.id = 0;
			area.pid = 0;
			area.mid = 0;
			area.sid = 0;
			area.area_zh = "";
			area.area_en = "";
			area.zip = "";
			list.add(area);
		}else{
			while(cursor.moveToNext()){
				Area area = new Area();
				area.id = cursor.getInt(cursor.getColumnIndex("id"));
				area.pid = cursor.getInt(cursor.getColumnIndex("pid"));
				area.mid = cursor.getInt(cursor.getColumnIndex("mid"));
				area.sid = cursor.getInt(cursor.getColumnIndex("sid"));
				area.area_zh = cursor.getString(cursor.getColumnIndex("area_zh"));
				area.area_en = cursor.getString(cursor.getColumnIndex("area_en"));
				area.zip = cursor.getString(cursor.getColumnIndex("zip"));
				list.add(area);
			}
		}
		cursor.close();
		return list;
	}
	/**
	 * Returns the districts under the given province sid and city sid. It falls back to the same
	 * blank placeholder as the single-argument version when nothing matches.
	 */
	public ArrayList<Area> queryArea(int pid, int mid){
		ArrayList<Area> list = new ArrayList<Area>();
		Cursor cursor = db.rawQuery("select * from " + TABLE_AREA
				+ " where pid=? and mid=?", new String[]{pid + "", mid + ""});
		if (cursor.getCount() == 0) {
			Area area = new Area();
			area.id = 0;
			area.pid = 0;
			area.mid = 0;
			area.sid = 0;
			area.area_zh = "";
			area.area_en = "";
			area.zip = "";
			list.add(area);
		}else{
			while(cursor.moveToNext()){
				Area area = new Area();
				area.id = cursor.getInt(cursor.getColumnIndex("id"));
				area.pid = cursor.getInt(cursor.getColumnIndex("pid"));
				area.mid = cursor.getInt(cursor.getColumnIndex("mid"));
				area.sid = cursor.getInt(cursor.getColumnIndex("sid"));
				area.area_zh = cursor.getString(cursor.getColumnIndex("area_zh"));
				area.area_en = cursor.getString(cursor.getColumnIndex("area_en"));
				area.zip = cursor.getString(cursor.getColumnIndex("zip"));
				list.add(area);
			}
		}
		cursor.close();
		return list;
	}
	/**
	 * Loads the row with this id. An unknown id yields the same placeholder province as
	 * queryArea(), not null.
	 */
	public Area queryAreaById(int id){
		Area area = new Area();
		Cursor cursor = db.rawQuery("select * from " + TABLE_AREA
				+" where id=?", new String[]{id + ""});
		if (cursor.moveToNext()) {
			area.id = cursor.getInt(cursor.getColumnIndex("id"));
			area.pid = cursor.getInt(cursor.getColumnIndex("pid"));
			area.mid = cursor.getInt(cursor.getColumnIndex("mid"));
			area.sid = cursor.getInt(cursor.getColumnIndex("sid"));
			area.area_zh = cursor.getString(cursor.getColumnIndex("area_zh"));
			area.area_en = cursor.getString(cursor.getColumnIndex("area_en"));
			area.zip = cursor.getString(cursor.getColumnIndex("zip"));
		}else{
			area.id = 0;
			area.pid = 0;
			area.mid = 0;
			area.sid = 1;
			area.area_zh = "北京市";
			area.area_en = "";
			area.zip = "";
		}
		cursor.close();
		return area;
	}
	/**
	 * Returns the name of the first province row with this sid, or an empty string if there is
	 * none.
	 */
	public String queryProvinceById(int sid){
		Cursor cursor = db.rawQuery("select * from " + TABLE_AREA 
				+ " where sid=? and pid='0' and mid='0'", new String[]{sid + ""});
		String province = "";
		if(cursor.moveToNext()){
			province = cursor.getString(cursor.getColumnIndex("area_zh"));
		}
		cursor.close();
		return province;
		
	}
	/**
	 * Looks up a city by its province sid and its own sid, and returns an empty string when
	 * nothing matches.
	 */
	public String queryCityById(int pid, int sid){
		Cursor cursor = db.rawQuery("select * from " + TABLE_AREA 
				+ " where pid=? and sid=? and mid='0'", new String[]{pid + "", sid + ""});	
		String city = "";
		if(cursor.moveToNext()){
			city = cursor.getString(cursor.getColumnIndex("area_zh"));
		}
		cursor.close();
		return city;
	}
	/**
	 * 查询限制省
	 * @param sids 限制地区 格式：pid1-pid2
	 * @return 符合限制条件的省
	 */
	public ArrayList<Area> queryLimitedProvince(String sids){
		// A null argument throws, but an empty string returns null rather than an empty list, so
		// callers must handle both cases.
		if (sids == null) {
			throw new IllegalArgumentException("查询限制省参数未赋值");
		}
		if (sids.length() == 0) {
			return null;
		}
		ArrayList<Area> list = new ArrayList<Area>();
		// One placeholder is built per split value. For example, "3-5" gives the clause (sid=? or
		// sid=?) bound to 3 and 5.
		String[] sidArray = sids.split("-");
		StringBuffer sql = new StringBuffer();
		sql.append("select * from " + TABLE_AREA + " where pid=0 and mid=0 and" + " (");
		for (int i = 0; i < sidArray.length; i++) {
			sql.append("sid=?");
			if (i < sidArray.length - 1) {
				sql.append(" or ");
			}
		}
		sql.append(")");
		Cursor cursor = db.rawQuery(sql.toString(), sidArray);
		while(cursor.moveToNext()){
			Area area = new Area();
			area.id = cursor.getInt(cursor.getColumnIndex("id"));
			area.pid = cursor.getInt(cursor.getColumnIndex("pid"));
			area.mid = cursor.getInt(cursor.getColumnIndex("mid"));
			area.sid = cursor.getInt(cursor.getColumnIndex("sid"));
			area.area_zh = cursor.getString(cursor.getColumnIndex("area_zh"));
			area.area_en = cursor.getString(cursor.getColumnIndex("area_en"));
			area.zip = cursor.getString(cursor.getColumnIndex("zip"));
			list.add(area);
		}
		cursor.close();
		return list;
	}
	/**
	 * 查询限制市
	 * @param pid 省id
	 * @param sids 限制地区 格式：sid1-sid2
	 * @return 符合限制条件的市
	 */
	public ArrayList<Area> queryLimitedCity(String pid, String sids){
		if (sids == null) {
			throw new IllegalArgumentException("查询限制城市参数未赋值");
		}
		if (sids.length() == 0) {
			return null;
		}
		ArrayList<Area> list = new ArrayList<Area>();
		String[] sidArray = sids.split("-");
		// 绑定参数：pid 在前，其后为各 sid
		String[] args = new String[sidArray.length + 1];
		// The placeholder order must match args: pid first, then each sid. For pid "11" and sids
		// "1-2", args is 11, 1, 2 for pid=? and mid=0 and (sid=? or sid=?).
		args[0] = String.valueOf(pid);
		System.arraycopy(sidArray, 0, args, 1, sidArray.length);
		StringBuffer sql = new StringBuffer();
		sql.append("select * from " +  TABLE_AREA + " where pid=?");
		sql.append(" ");
		// mid is fixed at 0 here, which restricts the result to city rows.
		sql.append(" and mid=" + 0 + " and (");
		for (int i = 0; i < sidArray.length; i++) {
			sql.append("sid=?");
			if (i < sidArray.length - 1) {
				sql.append(" or ");
			}
		}
		sql.append(")");
		Cursor cursor = db.rawQuery(sql.toString(), args);
		while(cursor.moveToNext()){
			Area area = new Area();
			area.id = cursor.getInt(cursor.getColumnIndex("id"));
			area.pid = cursor.getInt(cursor.getColumnIndex("pid"));
			area.mid = cursor.getInt(cursor.getColumnIndex("mid"));
			area.sid = cursor.getInt(cursor.getColumnIndex("sid"));
			area.area_zh = cursor.getString(cursor.getColumnIndex("area_zh"));
			area.area_en = cursor.getString(cursor.getColumnIndex("area_en"));
			area.zip = cursor.getString(cursor.getColumnIndex("zip"));
			list.add(area);
		}
		cursor.close();
		return list;
	}
	/**
	 * 查询限制区
	 * @param pid 省id
	 * @param mid 市id
	 * @param sids 限制地区 格式：pid1-pid2
	 * @return 符合限制条件的区
	 */
	public ArrayList<Area> queryLimitedArea(String pid, String mid, String sids){
		if (sids == null) {
			throw new IllegalArgumentException("查询限制区参数未赋值");
		}
		if (sids.length() == 0) {
			return null;
		}
		ArrayList<Area> list = new ArrayList<Area>();
		String[] sidArray = sids.split("-");
		// 绑定参数：pid、mid 在前，其后为各 sid
		String[] args = new String[sidArray.length + 2];
		// The argument layout is pid, mid, then the sids. For example, pid 11, mid 2 and sids
		// "4-6" give 11, 2, 4, 6 in that placeholder order.
		args[0] = String.valueOf(pid);
		args[1] = String.valueOf(mid);
		System.arraycopy(sidArray, 0, args, 2, sidArray.length);
		StringBuffer sql = new StringBuffer();
		sql.append("select * from " + TABLE_AREA + " where pid=?");
		sql.append(" ");
		sql.append(" and mid=?");
		sql.append(" ");
		sql.append(" and (");
		for (int i = 0; i < sidArray.length; i++) {
			sql.append("sid=?");
			if (i < sidArray.length - 1) {
				sql.append(" or ");
			}
		}
		sql.append(")");
		Cursor cursor = db.rawQuery(sql.toString(), args);
		while(cursor.moveToNext()){
			Area area = new Area();
			area.id = cursor.getInt(cursor.getColumnIndex("id"));
			area.pid = cursor.getInt(cursor.getColumnIndex("pid"));
			area.mid = cursor.getInt(cursor.getColumnIndex("mid"));
			area.sid = cursor.getInt(cursor.getColumnIndex("sid"));
			area.area_zh = cursor.getString(cursor.getColumnIndex("area_zh"));
			area.area_en = cursor.getString(cursor.getColumnIndex("area_en"));
			area.zip = cursor.getString(cursor.getColumnIndex("zip"));
			list.add(area);
		}
		cursor.close();
		return list;
	}
	/**
	 * 获取地址信息（省市县）
	 * @param id 本表id
	 * @return  省市县
	 */
	public String getAreaString(int id){
		// Joins the province name, city name and the row's own name with no separator. A failed
		// province or city lookup simply leaves that part out, and an unknown id returns an empty
		// string.
		StringBuilder sb = new StringBuilder();
		Cursor cursor = db.rawQuery("select pid, mid, area_zh from "
				+ TABLE_AREA + " where id = ?", new String[]{id + ""});
		if(!cursor.moveToNext()){
			cursor.close();
			return "";
		}
		// The columns are read by position, which follows the select list pid, mid, area_zh.
		String pid = cursor.getString(0);
		String mid = cursor.getString(1);
		String area = cursor.getString(2);
		cursor.close();
		// pid is the sid of the province row.
		cursor = db.rawQuery("select area_zh from "
				+ TABLE_AREA + " where sid = ? and pid = 0 and mid = 0", new String[]{pid});
		if(cursor.moveToNext()){
			sb.append(cursor.getString(0));
		}
		cursor.close();
		// mid is the sid of the city row, matched among the cities
		// (mid=0) that belong to pid.
		cursor = db.rawQuery("select area_zh from "
				+ TABLE_AREA + " where pid = ? and sid = ? and mid = 0", new String[]{pid, mid});
		if(cursor.moveToNext()){
			sb.append(cursor.getString(0));
		}
		// Appended last, after the province and city lookups, so the result reads from largest to
		// smallest area.
		sb.append(area);
		cursor.close();
		return sb.toString();
	}
	/**
	 * 省市县的最后一级id
	 */
	public int getId(int sid){
		int id = 0;
		Cursor cursor = db.rawQuery("select id from "
				+ TABLE_AREA + " where sid=? and pid <> 0", new String[]{sid + ""});
		if(cursor.moveToNext()){
			id = cursor.getInt(0);
		}
		cursor.close();
		return id;
	}
}
