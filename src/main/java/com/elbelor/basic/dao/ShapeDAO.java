/*
 * Reads and writes the body-shape lookup table t_shape through a lazily created single instance
 * holding the writable database from BasicDBHelper. Shape rows are stored singly or in one
 * all-or-nothing batch, using the entity's fields directly rather than getters. For display they
 * come back as arrays with a leading prompt or no-limit entry, or as a single name, in the Chinese
 * or English column chosen by the app language. Id lists, the highest id and the latest numeric
 * edit time support callers that compare local rows with incoming data before deleting or
 * replacing them.
 */
package com.elbelor.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.hjq.language.MultiLanguages;
import com.elbelor.basic.BasicDBHelper;
import com.elbelor.basic.model.Shape;
import com.elbelor.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ShapeDAO {
    private SQLiteDatabase db = null;
    private BasicDBHelper helper = null;
    /**
     * new String() creates an object distinct from every interned literal. The lock is therefore
     * private to this class and cannot collide with a literal used elsewhere.
     */
    private static final String LOCK = new String();
    private static volatile ShapeDAO mInstance;
    private ShapeDAO() {
        helper = BasicDBHelper.getInstance();
        db = helper.getWritableDatabase();
    }
    public static ShapeDAO getInstance() {
        if (mInstance == null) {
            synchronized (LOCK) {
                // Rechecked under the lock, because another thread may have created the instance
                // between the first check and entering the block.
                if (mInstance == null) {
                    mInstance = new ShapeDAO();
                }
            }
        }
        return mInstance;
    }

    public void save(Shape shape) {
        ContentValues cv = new ContentValues();
        cv.put("shape_id", shape.shape_id);
        cv.put("shape_zh", shape.shape_zh);
        cv.put("shape_en", shape.shape_en);
        cv.put("create_time", shape.create_time);
        cv.put("edit_time", shape.edit_time);
        // replace inserts the row, or swaps out an existing row that clashes on a unique
        // constraint.
        db.replace("t_shape", "", cv);
    }
    public void save(List<Shape> shapes) {
        SQLiteStatement sqLiteStatement = null;
        try {
            // The leading null plus five placeholders must match the table's column order exactly,
            // since no column names are given.
            sqLiteStatement = db.compileStatement("replace into t_shape values(null,?,?,?,?,?)");
            // If any bind or execute throws, for example bindString on a null shape_en, the
            // success flag is never set. endTransaction then discards the whole batch, and the
            // exception is only printed.
            db.beginTransaction();
            for (int j = 0; j < shapes.size(); j++) {
                Shape shape = shapes.get(j);
                // shape_id is an int, so it is turned into text ("7") before binding.
                sqLiteStatement.bindString(1, "" + shape.shape_id);
                sqLiteStatement.bindString(2, shape.shape_zh);
                sqLiteStatement.bindString(3, shape.shape_en);
                sqLiteStatement.bindString(4, shape.create_time);
                sqLiteStatement.bindString(5, shape.edit_time);
                sqLiteStatement.execute();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            if (sqLiteStatement != null) {
                sqLiteStatement.close();
            }
        }
    }

    public int getMaxValueId() {
        int max = 0;
        // Returns 0 both for an empty table, where max is NULL, and for a table whose largest id
        // is 0.
        Cursor c = db.rawQuery("select max(shape_id) from t_shape order by shape_id", null);
        if (c.moveToFirst()) {
            max = c.getInt(0);
        }
        c.close();
        return max;
    }
    //获取全部体型数据
    public String[] getDatas(){
        String language = MultiLanguages.getAppLanguage(Utils.getContext()).getLanguage();
        String type=null;
        String datas[];
        String targetStr=null;
        // The exact "zh" language code selects shape_zh with a Chinese prompt. Anything else
        // selects shape_en with an English prompt.
        if("zh".equals(language)){
            type = "shape_zh";
            targetStr="请选择";
        }else{
            type = "shape_en";
            targetStr="select please";
        }
        String sql = "select "+type+" from t_shape order by shape_id";
        Cursor cursor = db.rawQuery(sql,null);
        // Sized count plus one so index 0 can hold the prompt. Three shapes give a length-4 array
        // whose indices 1 to 3 follow ascending shape_id.
        datas=new String[cursor.getCount()+1];
        datas[0]=targetStr;
        int i=0;
        while(cursor.moveToNext()){
            i++;
            datas[i]=cursor.getString(cursor.getColumnIndex(type));
        }
        cursor.close();
        return datas;
    }
    //获取全部体型数据，插全部
    public String[] getDatasForCriteria(){
        String language = MultiLanguages.getAppLanguage(Utils.getContext()).getLanguage();
        String type=null;
        String datas[];
        String targetStr=null;
        if("zh".equals(language)){
            type = "shape_zh";
            // Slot 0 here is a no-limit entry for filtering, in place of the selection prompt.
            targetStr="不限";
        }else{
            type = "shape_en";
            targetStr="Unlimited";
        }
        String sql = "select "+type+" from t_shape order by shape_id";
        Cursor cursor = db.rawQuery(sql,null);
        datas=new String[cursor.getCount()+1];
        datas[0]=targetStr;
        int i=0;
        while(cursor.moveToNext()){
            i++;
            datas[i]=cursor.getString(cursor.getColumnIndex(type));
        }
        cursor.close();
        return datas;
    }
    //获取体型数据
    public String getShapeStr(int shapeId){
        if(shapeId==0){
            // A zero id yields the literal text "null"; an unknown id yields an empty string.
            return "null";
        }

        String language = MultiLanguages.getAppLanguage(Utils.getContext()).getLanguage();
        String type=null;
        if("zh".equals(language)){
            type = "shape_zh";
        }else{
            type = "shape_en";
        }

        // The id goes in as a bound argument, while the column name is concatenated. The column
        // name can only be one of the two fixed values chosen above.
        String sql = "select "+type+" from t_shape where shape_id=?";
        Cursor cursor = db.rawQuery(sql,new String[]{""+shapeId});
        String shapeStr="";
        if(cursor.moveToNext()){
            shapeStr =cursor.getString(cursor.getColumnIndex(type));
        }
        cursor.close();
        return shapeStr;
    }
    public List<String> getAllShapeId(){
        List<String> idList=new ArrayList<>();
        // Ids come back as decimal strings in no guaranteed order, ready to pass to
        // delShapeForShapeId.
        Cursor cursor = db.rawQuery("select shape_id from t_shape",null);
        while(cursor.moveToNext()){
            idList.add(""+cursor.getInt(0));
        }
        cursor.close();
        return idList;
    }
    public void delShapeForShapeId(String shapeId){
        db.delete("t_shape"," shape_id=?", new String[]{shapeId});
    }
    public long getLastTime() {
        long MaxTime = 0;
        // The +0 forces numeric comparison, so "100" outranks "99" even when the values are stored
        // as text. An empty table reads as 0.
        Cursor c = db.rawQuery("select max(edit_time+0) from t_shape", null);
        if (c.moveToFirst()){
            MaxTime = c.getLong(0);
        }
        c.close();
        return MaxTime;
    }
    public boolean reMoveAll(){
        db.execSQL("delete from t_shape");
        // There is no path that returns false; an SQL failure propagates as an exception.
        return true;
    }

    public List<Shape> Findall() {
        List<Shape> shapes = new ArrayList<Shape>();
        Cursor c = db.rawQuery("select * from t_shape ", null);
        while (c.moveToNext()) {
            Shape shape = new Shape();
            // Reads by position: column 0 is skipped, and 1 to 3 are taken as id and the two
            // names. Times are left unset.
            shape.shape_id=c.getInt(1);
            shape.shape_zh=c.getString(2);
            shape.shape_en=c.getString(3);
            shapes.add(shape);
        }
        c.close();
        return shapes;
    }
    public Shape Findall(int shape_id) {
        Shape shape=null;
        // Only one row is expected. If several share the id, the last one read wins, and a missing
        // id gives null.
        String sql="select * from t_shape where shape_id =" +shape_id;
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
             shape = new Shape();
            shape.shape_id=c.getInt(1);
            shape.shape_zh=c.getString(2);
            shape.shape_en=c.getString(3);
        }
        c.close();
        return shape;
    }
}
