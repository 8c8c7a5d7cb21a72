/*
 * Gives read-only access to an area database file in the app's files directory. It holds a table
 * of country dialing prefixes and a three-level table of provinces, cities and districts. tb_Area
 * rows are addressed by sid within their parent: a province has pid 0 and mid 0, a city has its
 * province's sid in pid and mid 0, and a district carries the province sid in pid and the city sid
 * in mid, as getAreaString's lookups show. Level queries fall back to placeholder Area objects
 * when nothing matches. The "limited" queries build an OR list from a dash-separated string of
 * sids.
 */
package com.elbelor.basic.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elbelor.basic.model.Area;
import com.elbelor.basic.model.AreaCode;

import java.io.File;
import java.util.ArrayList;

public class AreaCodeDAO {

	private SQLiteDatabase db;

	private final String TABLE_AREA = "tb_Area";
	private final String TABLE_AREA_CODE = "tb_areaCode";
	/**
	 * The file must already exist here. openDatabase is called read-only without a create flag, so
	 * it throws if the file cannot be opened.
	 */
	private static final String PATH = new File(com.elbelor.util.Utils.getContext().getFilesDir(), "areaCode").getPath();
	private static volatile AreaCodeDAO mInstance;
	/**
	 * Holds the list from the last findAllAreaCode call; each call replaces it with a new list.
	 */
	private ArrayList<AreaCode> areaCodeList;
	private AreaCodeDAO() {
		
		new File(PATH);
		System.out.println("----areaCode----存在 ----------");
		db = SQLiteDatabase.openDatabase(PATH, null,
					SQLiteDatabase.OPEN_READONLY);
	}

	/**
	 * Double-checked locking on the class; volatile makes the assigned instance visible to other
	 * threads.
	 */
	public static AreaCodeDAO getInstance() {
		if (mInstance == null) {
			synchronized (AreaCodeDAO.class) {
				if (mInstance == null) {
					mInstance = new AreaCodeDAO();
				}
			}
		}
		return mInstance;
	}
	
	/**
	 * Clearing mInstance after closing makes the next getInstance open a new connection. An
	 * instance a caller still holds keeps the closed database.
	 */
	public void closeDb(){
		db.close();
		mInstance=null;
	}

	/**
	 * 查询所有的区号
	 * 
	 * @return
	 */

	public ArrayList<AreaCode> findAllAreaCode() {
		areaCodeList= new ArrayList<AreaCode>();
		Cursor cursor = db.rawQuery("select * from " + TABLE_AREA_CODE, null);
		// 指定列的索引值
		int countryIndex = cursor.getColumnIndex("country");
		int codeIndex = cursor.getColumnIndex("mobile_prefix");
		// Column indices are looked up once. A missing column yields -1, and the matching field is
		// then left unset for every row.
		while (cursor.moveToNext()) {
			AreaCode	area = new AreaCode();
			if (countryIndex >= 0)
				area.setCountry(cursor.getString(countryIndex));
			if (codeIndex >= 0)
				area.setCode(cursor.getString(codeIndex));
			areaCodeList.add(area);
		}
		cursor.close();
		return areaCodeList;
	}
	
	/**
	 * 查询省
	 * 
	 * @return
	 */

	public ArrayList<Area> queryArea() {
		ArrayList<Area> arealist = new ArrayList<Area>();
		// pid 0 and mid 0 select the top level, the provinces.
		Cursor cursor = db.rawQuery("select * from tb_Area where pid=? and mid=?", new String[]{"0","0"});
		//如果没有取到，默认值
		if(cursor.getCount()==0){
			// When there are no provinces the caller still gets one entry, with sid 1, a fixed
			// Chinese name and zero ids, so this list never comes back empty.
			Area	area = new Area();
			area.id=0;
			area.pid=0;
			area.mid=0;
			area.sid=1;
			area.area_zh="北京市";
			area.area_en="";
			area.zip="";
			arealist.add(area);
		}else{
			// 指定列的索引值
			int id = cursor.getColumnIndex("id");
			int pid = cursor.getColumnIndex("pid");
			int mid = cursor.getColumnIndex("mid");
			int sid = cursor.getColumnIndex("sid");
			int area_zh = cursor.getColumnIndex("area_zh");
			int area_en = cursor.getColumnIndex("area_en");
			int zip = cursor.getColumnIndex("zip");
			while (cursor.moveToNext()) {
				Area	area = new Area();
				if (id >= 0)
					area.id = cursor.getInt(id);
				if (pid >= 0)
					area.pid = cursor.getInt(pid);
				if (mid >= 0)
					area.mid = cursor.getInt(mid);
				if (sid >= 0)
					area.sid = cursor.getInt(sid);
				if (area_zh >= 0)
					area.area_zh = cursor.getString(area_zh);
				if (area_en >= 0)
					area.area_en = cursor.getString(area_en);
				if (zip >= 0)
					area.zip = cursor.getString(zip);
				arealist.add(area);
			}
		}
		
		cursor.close();
		return arealist;
	}
	
	
	/**
	 * 查询市
	 * 
	 * @return
	 */

	public ArrayList<Area> queryArea(int pid) {
		ArrayList<Area> arealist = new ArrayList<Area>();
		// Cities of one province: pid is the province's sid and mid 0 marks the city level.
		// Passing pid 0 returns the provinces instead.
		Cursor cursor = db.rawQuery("select * from tb_Area where pid=? and mid=?", new String[]{pid+"","0"});
		//如果没有取到，默认值
				if(cursor.getCount()==0){
					// This fallback is all zeros and empty strings, unlike the province fallback.
					Area	area = new Area();
					area.id=0;
					area.pid=0;
					area.mid=0;
					area.sid=0;
					area.area_zh="";
					area.area_en="";
					area.zip="";
					arealist.add(area);
				}else{
		// 指定列的索引值
		int id = cursor.getColumnIndex("id");
		int pid1 = cursor.getColumnIndex("pid");
		int mid = cursor.getColumnIndex("mid");
		int sid = cursor.getColumnIndex("sid");
		int area_zh = cursor.getColumnIndex("area_zh");
		int area_en = cursor.getColumnIndex("area_en");
		int zip = cursor.getColumnIndex("zip");
		while (cursor.moveToNext()) {
			Area	area = new Area();
			if (id >= 0)
				area.id = cursor.getInt(id);
			if (pid1 >= 0)
				area.pid = cursor.getInt(pid1);
			if (mid >= 0)
				area.mid = cursor.getInt(mid);
			if (sid >= 0)
				area.sid = cursor.getInt(sid);
			if (area_zh >= 0)
				area.area_zh = cursor.getString(area_zh);
			if (area_en >= 0)
				area.area_en = cursor.getString(area_en);
			if (zip >= 0)
				area.zip = cursor.getString(zip);
			arealist.add(area);
		}
				}
		cursor.close();
		return arealist;
	}
	
	/**
	 * 查询区
	 * 
	 * @return
	 */

	public ArrayList<Area> queryArea(int pid, int mid) {
		ArrayList<Area> arealist = new ArrayList<Area>();
		// Districts: pid and mid together give the province and city sids.
		Cursor cursor = db.rawQuery("select * from tb_Area where pid=? and mid=?", new String[]{pid+"",mid+""});
		//如果没有取到，默认值
				if(cursor.getCount()==0){
					Area	area = new Area();
					area.id=0;
					area.pid=0;
					area.mid=0;
					area.sid=0;
					area.area_zh="";
					area.area_en="";
					area.zip="";
					arealist.add(area);
				}else{
		// 指定列的索引值
		int id = cursor.getColumnIndex("id");
		int pid1 = cursor.getColumnIndex("pid");
		int mid1 = cursor.getColumnIndex("mid");
		int sid = cursor.getColumnIndex("sid");
		int area_zh = cursor.getColumnIndex("area_zh");
		int area_en = cursor.getColumnIndex("area_en");
		int zip = cursor.getColumnIndex("zip");
		while (cursor.moveToNext()) {
			Area	area = new Area();
			if (id >= 0)
				area.id = cursor.getInt(id);
			if (pid1 >= 0)
				area.pid = cursor.getInt(pid1);
			if (mid1 >= 0)
				area.mid = cursor.getInt(mid1);
			if (sid >= 0)
				area.sid = cursor.getInt(sid);
			if (area_zh >= 0)
				area.area_zh = cursor.getString(area_zh);
			if (area_en >= 0)
				area.area_en = cursor.getString(area_en);
			if (zip >= 0)
				area.zip = cursor.getString(zip);
			arealist.add(area);
		}
				}
		cursor.close();
		return arealist;
	}
	
	
	/****
	 * 通过ID查询地址信息
	 * @param id
	 * @return
	 */
	public Area queryAreaById(int id){
		Area area = new Area();
		// id is the row's own key, not the level-local sid.
		Cursor cursor = db.rawQuery("select * from tb_Area where id=?", new String[]{id+""});
		// Only the first matching row is read. When none matches, the same default as the province
		// fallback is filled in: sid 1, a fixed name and zero ids.
		if(cursor.moveToNext()){
		// 指定列的索引值
		int idIndex = cursor.getColumnIndex("id");
		int pidIndex = cursor.getColumnIndex("pid");
		int midIndex = cursor.getColumnIndex("mid");
		int sidIndex = cursor.getColumnIndex("sid");
		int area_zhIndex = cursor.getColumnIndex("area_zh");
		int area_enIndex = cursor.getColumnIndex("area_en");
		int zipIndex= cursor.getColumnIndex("zip");
			if (idIndex >= 0)
				area.id = cursor.getInt(idIndex);
			if (pidIndex >= 0)
				area.pid = cursor.getInt(pidIndex);
			if (midIndex >= 0)
				area.mid = cursor.getInt(midIndex);
			if (sidIndex >= 0)
				area.sid = cursor.getInt(sidIndex);
			if (area_zhIndex >= 0)
				area.area_zh = cursor.getString(area_zhIndex);
			if (area_enIndex >= 0)
				area.area_en = cursor.getString(area_enIndex);
			if (zipIndex >= 0)
				area.zip = cursor.getString(zipIndex);
		}else{
			//如果数据库中没有查到,默认北京市
			area.id=0;
			area.pid=0;
			area.mid=0;
			area.sid=1;
			area.area_zh="北京市";
			area.area_en="";
			area.zip="";
		}
		
		cursor.close();
		return area;
	}
	/****
	 * 根据省级ＩＤ返回省名
	 * @param pid
	 * @return
	 */
	public String queryProvinceById(int pid){
		String provinceName = "";
		// The argument is matched against the sid of a top-level row, so it is a province's sid.
		// An empty string is returned when nothing matches.
		Cursor cursor = db.rawQuery("select * from tb_Area where sid=? and pid='0' and mid='0'", new String[]{pid+""});
		if(cursor.moveToNext()){
		// 指定列的索引值
		int area_zhIndex = cursor.getColumnIndex("area_zh");
		provinceName = cursor.getString(area_zhIndex);
		}
		cursor.close();
		return provinceName;
	}
	/****
	 * 根据市级ＩＤ返回市名
	 * @param mid
	 * @return
	 */
	public String queryCityById(int pid,int mid){
		String cityName = "";
		// The city is found by its sid, passed as mid, within province pid at mid 0.
		Cursor cursor = db.rawQuery("select * from tb_Area where pid=? and sid=? and mid='0'", new String[]{pid+"",mid+""});
		if(cursor.moveToNext()){
			// 指定列的索引值
			int area_zhIndex = cursor.getColumnIndex("area_zh");
			cityName = cursor.getString(area_zhIndex);
		}
		cursor.close();
		return cityName;
	}
	
	/*****
	 * 根据省份查询省份列表信息（sid） 省份ID以"-"区分
	 * @param province
	 * @return
	 */
	public ArrayList<Area> queryLimitedProvince(String province){
		// null is rejected with IllegalArgumentException, while an empty string returns null
		// rather than an empty list.
		if(province == null){
			throw new IllegalArgumentException("查询限制省参数未赋值");
		}
		if(province.length() == 0 ){
			return null;
		}
		ArrayList<Area> provinceList = new ArrayList<Area>();
		String[] provinceArr = province.split("-");
		// One "sid=?" placeholder is added per dash-separated part. "1-5-9" gives "(sid=? or sid=?
		// or sid=?)" bound to ["1","5","9"]. There is no ORDER BY, so results follow SQLite's
		// order, not the input order.
		StringBuffer sql = new StringBuffer("select * from tb_Area where pid=0 and mid=0 and (");
		for(int i =0;i<provinceArr.length; i++){
			sql.append("sid=?");
			if(i<provinceArr.length-1){
				sql.append(" or ");
			}
		}
		sql.append(")");
		Cursor cursor = db.rawQuery(sql.toString(),provinceArr);
		// 指定列的索引值
				int idIndex = cursor.getColumnIndex("id");
				int pidIndex = cursor.getColumnIndex("pid");
				int midIndex = cursor.getColumnIndex("mid");
				int sidIndex = cursor.getColumnIndex("sid");
				int area_zhIndex = cursor.getColumnIndex("area_zh");
				int area_enIndex = cursor.getColumnIndex("area_en");
				int zipIndex= cursor.getColumnIndex("zip");
				while (cursor.moveToNext()){
					Area	area = new Area();
					if (idIndex >= 0)
						area.id = cursor.getInt(idIndex);
					if (pidIndex >= 0)
						area.pid = cursor.getInt(pidIndex);
					if (midIndex >= 0)
						area.mid = cursor.getInt(midIndex);
					if (sidIndex >= 0)
						area.sid = cursor.getInt(sidIndex);
					if (area_zhIndex >= 0)
						area.area_zh = cursor.getString(area_zhIndex);
					if (area_enIndex >= 0)
						area.area_en = cursor.getString(area_enIndex);
					if (zipIndex >= 0)
						area.zip = cursor.getString(zipIndex);
					provinceList.add(area);
				}
		cursor.close();
		return provinceList;
	}
	/*****
	 * 根据市查询市列表信息（sid） 城市ID以"-"区分
	 * @param city
	 * @return
	 */
	public ArrayList<Area> queryLimitedCity(String pid ,String city){
		if(city == null){
			throw new IllegalArgumentException("查询限制城市参数未赋值");
		}
		if(city.length() == 0){
			return null;
		}
		ArrayList<Area> cityList = new ArrayList<Area>();
		String[] cityArr = city.split("-");
		ArrayList<String> args = new ArrayList<String>();
		// pid is bound first because its placeholder comes before the sid list. The args order
		// must match the placeholders from left to right.
		args.add(String.valueOf(pid));
		StringBuffer sql = new StringBuffer("select * from tb_Area where pid=");
		sql.append("? ");
		sql.append(" and mid=0 and (");
		// Example: pid "3" and city "2-4" bind ["3","2","4"] to "pid=? and mid=0 and (sid=? or
		// sid=?)".
		for(int i =0;i<cityArr.length; i++){
			sql.append("sid=?");
			args.add(cityArr[i]);
			if(i<cityArr.length-1){
				sql.append(" or ");
			}
		}
		sql.append(")");
		Cursor cursor = db.rawQuery(sql.toString(),args.toArray(new String[args.size()]));
		// 指定列的索引值
				int idIndex = cursor.getColumnIndex("id");
				int pidIndex = cursor.getColumnIndex("pid");
				int midIndex = cursor.getColumnIndex("mid");
				int sidIndex = cursor.getColumnIndex("sid");
				int area_zhIndex = cursor.getColumnIndex("area_zh");
				int area_enIndex = cursor.getColumnIndex("area_en");
				int zipIndex= cursor.getColumnIndex("zip");
				while (cursor.moveToNext()){
					Area	area = new Area();
					if (idIndex >= 0)
						area.id = cursor.getInt(idIndex);
					if (pidIndex >= 0)
						area.pid = cursor.getInt(pidIndex);
					if (midIndex >= 0)
						area.mid = cursor.getInt(midIndex);
					if (sidIndex >= 0)
						area.sid = cursor.getInt(sidIndex);
					if (area_zhIndex >= 0)
						area.area_zh = cursor.getString(area_zhIndex);
					if (area_enIndex >= 0)
						area.area_en = cursor.getString(area_enIndex);
					if (zipIndex >= 0)
						area.zip = cursor.getString(zipIndex);
					cityList.add(area);
				}
		cursor.close();
		return cityList;
	}
	/*****
	 * 根据区查询区列表信息（sid） 区ID以"-"区分
	 * @param area
	 * @return
	 */
	public ArrayList<Area> queryLimitedArea(String pid , String mid,String area){
		if(area == null){
			throw new IllegalArgumentException("查询限制区参数未赋值");
		}
		if(area.length() == 0){
			return null;
		}
		ArrayList<Area> areaList = new ArrayList<Area>();
		String[] areaArr = area.split("-");
		ArrayList<String> args = new ArrayList<String>();
		// pid and mid fill the first two placeholders, then one is added per district sid. For
		// example, pid "3", mid "7" and area "1-2" bind ["3","7","1","2"].
		args.add(String.valueOf(pid));
		args.add(String.valueOf(mid));
		StringBuffer areaSql = new StringBuffer("select * from tb_Area where pid=");
		areaSql.append("? ");
		areaSql.append(" and mid=");
		areaSql.append("? ");
		areaSql.append(" and (");
		for(int i =0;i<areaArr.length; i++){
			areaSql.append("sid=?");
			args.add(areaArr[i]);
			if(i<areaArr.length-1){
				areaSql.append(" or ");
			}
		}
		areaSql.append(")");
		Cursor cursor = db.rawQuery(areaSql.toString(),args.toArray(new String[args.size()]));
		// 指定列的索引值
				int idIndex = cursor.getColumnIndex("id");
				int pidIndex = cursor.getColumnIndex("pid");
				int midIndex = cursor.getColumnIndex("mid");
				int sidIndex = cursor.getColumnIndex("sid");
				int area_zhIndex = cursor.getColumnIndex("area_zh");
				int area_enIndex = cursor.getColumnIndex("area_en");
				int zipIndex= cursor.getColumnIndex("zip");
				while (cursor.moveToNext()){
					Area	area1 = new Area();
					if (idIndex >= 0)
						area1.id = cursor.getInt(idIndex);
					if (pidIndex >= 0)
						area1.pid = cursor.getInt(pidIndex);
					if (midIndex >= 0)
						area1.mid = cursor.getInt(midIndex);
					if (sidIndex >= 0)
						area1.sid = cursor.getInt(sidIndex);
					if (area_zhIndex >= 0)
						area1.area_zh = cursor.getString(area_zhIndex);
					if (area_enIndex >= 0)
						area1.area_en = cursor.getString(area_enIndex);
					if (zipIndex >= 0)
						area1.zip = cursor.getString(zipIndex);
					areaList.add(area1);
				}
		cursor.close();
		return areaList;
	}
	/**
	 * 根据id得到中文地址结果
	 * @param id
	 * @return 地址 
	 */
	public String getAreaString(int id){
		StringBuilder sb = new StringBuilder();
		// Joins province name, city name and the row's own name with no separators.
		Cursor cursor = db.rawQuery("select pid, mid, area_zh from tb_Area where id = ?", new String[] {id+""});
		if (cursor.moveToNext()) {
			// pid and mid are read as text so they can be bound directly into the next two
			// queries.
			String pid = cursor.getString(0);
			String mid = cursor.getString(1);
			String area = cursor.getString(2);
			// Closed before the variable is reused for the next query.
			cursor.close();
			
			// The province is the top-level row whose sid equals this row's pid. If none matches,
			// nothing is appended.
			cursor = db.rawQuery("select area_zh from tb_Area where sid = ? and pid='0' and mid='0'", new String[]{pid});
			if (cursor.moveToNext()) {
				sb.append(cursor.getString(0));
			}
			cursor.close();
			
			// For a district with pid 3 and mid 7 this finds the city at pid 3, sid 7. For a city
			// row, whose mid is 0, it looks for sid 0 instead; the row's own name is still
			// appended last.
			cursor = db.rawQuery("select area_zh from tb_Area where pid = ? and sid = ? and mid='0'", new String[]{pid, mid});
			if (cursor.moveToNext()) {
				sb.append(cursor.getString(0));
			}
			sb.append(area);
			cursor.close();
			
			return sb.toString();
		}
		cursor.close();
		// An unknown id gives an empty string.
		return "";
	}
	
	/*****
	 * 根据sid得到id值
	 * @return
	 */
	public int getId(int sid){
		int id;
		// Provinces (pid 0) are excluded. If several cities or districts share this sid, the first
		// row SQLite returns is used, and 0 means no match.
		Cursor cursor = db.rawQuery("select id from tb_Area where sid=? and pid <> 0", new String[]{sid+""});
		if (cursor.moveToNext()) {
			id = cursor.getInt(0);
		}else{
			id=0;
		}
		cursor.close();
		return id;
	}
}
