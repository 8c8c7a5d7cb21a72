/*
 * Manages one SQLite file of lookup tables, most holding a unique code with Chinese and English
 * labels and timestamps, plus pinyin, string, config, user, level and video-type tables.
 * getInstance hands out a lazily built, process-wide helper using double-checked locking.
 * SQLiteOpenHelper runs onCreate the first time the file is opened, to create every table, and
 * runs onUpgrade when the stored version is lower than DB_VERSION. getDatabase does not go through
 * the helper: it opens the file directly, read-only, from the app's databases directory, so the
 * file must already exist there.
 */
package com.elbelor.basic;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elbelor.util.Utils;

/**
 * Opens elbelor_basic.db, which holds the lookup tables for profile attributes along with the
 * string, pinyin, config and user tables.
 */
public class BasicDBHelper extends SQLiteOpenHelper {

    private Context context;

    /**
     * Shared by both constructors and getDatabase, so the helper and the direct read-only open
     * always reach the same file.
     */
    private static final String DB_NAME="elbelor_basic.db";
    /**
     * Rewritten on every getDatabase call from the application's data directory, so it is empty
     * until the first such call.
     */
    private static String DB_PATH="";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored older number on the next
     * open, so each raise needs a matching step in onUpgrade.
     */
    private static int DB_VERSION=2;

    private static final Object LOCK = new Object();
    /**
     * volatile lets a thread that sees a non-null instance outside the lock also see it fully
     * constructed, which double-checked locking needs.
     */
    private static volatile BasicDBHelper instance = null;

    /**
     * Uses the no-argument constructor, so Utils.getContext() must already return a context on the
     * first call; building the helper does not open the database yet.
     */
    public static BasicDBHelper getInstance()
    {
        if (instance == null)
        {
            synchronized (LOCK)
            {
                if (instance == null)
                {
                    instance = new BasicDBHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Table names matching the CREATE statements below; onUpgrade builds its DROP statements from
     * two of them, so a rename must change both places.
     */
    public static final String A_PINYIN="t_pinyin";
    public static final String A_STRING="t_string";
    public static final String A_SEX="t_sex";
    public static final String A_MONTHLY="t_monthly";
    public static final String A_HOUSE="t_house";
    public static final String A_CAR="t_car";
    public static final String A_CONSTELLATION="t_constellation";
    public static final String A_NATION="t_nation";
    public static final String A_INDUSTRY="t_industry";
    public static final String A_DRINK="t_drink";
    public static final String A_MARITAL="t_marital";
    public static final String A_SMOKE="t_smoke";
    public static final String A_WANT_CHILDREN="t_want_children";
    public static final String A_HAVECHILDREN="t_havechildren";
    public static final String A_EDUCATION="t_education";
    public static final String A_HOWMARITAL="t_how_marital";
    public static final String A_EXPERIENCE="t_experience";
    public static final String A_FUNCTION="t_function";
    public static final String A_PROFESSION="t_profession";
    public static final String A_SIZE="t_size";
    public static final String A_TYPE="t_type";
    public static final String A_BASIC_CONFIG="t_basic_config";
    public static final String A_USER="t_user";
    public static final String A_CHARACTER="t_character";
    public static final String A_SHAPE="t_shape";
    public static final String A_SPORT="t_sport";
    public static final String A_COUNTRY="t_country";
    public static final String A_MOVIE="t_movie";
    public static final String A_MUSIC="t_music";
    public static final String A_HOUSEWORD="t_houseword";
    public static final String A_PET="t_pet";
    public static final String A_TEMPER="t_temper";
    public static final String A_LEVEL="t_level";
    public static final String A_VIDEO_TYPE="t_video_type";

    /**
     * Each call opens a new read-only handle that the caller owns and should close; writes through
     * it fail, and a missing file makes openDatabase throw rather than create one.
     */
    public SQLiteDatabase getDatabase(){
        String mPath = Utils.getContext().getApplicationInfo().dataDir + "/databases/";
        DB_PATH = mPath;
        String db_name = DB_PATH + BasicDBHelper.DB_NAME;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(db_name, null, SQLiteDatabase.OPEN_READONLY);
        return db;
    }

    /**
     * Takes its context from Utils rather than a parameter, which lets getInstance build the
     * helper without arguments.
     */
    public BasicDBHelper(){
        super(Utils.getContext(), DB_NAME, null, DB_VERSION);
    }

    /**
     * Helpers built here are separate from the singleton and keep their own connection to the same
     * file.
     */
    public BasicDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Every statement uses IF NOT EXISTS, so running it against an existing table leaves the old
     * schema untouched; that is why onUpgrade drops a table before recreating it.
     */
    private String createPinyinTable="CREATE TABLE  IF NOT EXISTS t_pinyin( id INTEGER PRIMARY KEY AUTOINCREMENT,ch text UNIQUE,pinyin_first text)";
    /**
     * The UNIQUE code column makes a second insert with the same str_id fail unless the insert
     * names a conflict strategy; the other lookup tables follow the same rule for their own code
     * columns.
     */
    private String createStringTable="CREATE TABLE  IF NOT EXISTS t_string( id INTEGER PRIMARY KEY AUTOINCREMENT,str_id INTEGER UNIQUE,str_name text,str_zh text,str_en text,create_time text,edit_time text)";
    private String createSexTable="CREATE TABLE  IF NOT EXISTS t_sex( id INTEGER PRIMARY KEY AUTOINCREMENT,sex_id INTEGER UNIQUE,sex_zh text,sex_en text,create_time text,edit_time text)";
    private String createMonthlyTable="CREATE TABLE  IF NOT EXISTS t_monthly( id INTEGER PRIMARY KEY AUTOINCREMENT,monthly_id INTEGER UNIQUE,monthly_zh text,monthly_en text,create_time text,edit_time text)";
    private String createHouseTable="CREATE TABLE  IF NOT EXISTS t_house( id INTEGER PRIMARY KEY AUTOINCREMENT,house_id INTEGER UNIQUE,house_zh text,house_en text,create_time text,edit_time text)";
    private String createCarTable="CREATE TABLE  IF NOT EXISTS t_car( id INTEGER PRIMARY KEY AUTOINCREMENT,car_id INTEGER UNIQUE,car_zh text,car_en text,create_time text,edit_time text)";
    private String createConstellationTable="CREATE TABLE  IF NOT EXISTS t_constellation( id INTEGER PRIMARY KEY AUTOINCREMENT,constellation_id INTEGER UNIQUE,constellation_zh text,constellation_en text,create_time text,edit_time text)";
    private String createNationTable="CREATE TABLE  IF NOT EXISTS t_nation( id INTEGER PRIMARY KEY AUTOINCREMENT,nation_id INTEGER UNIQUE,nation_zh text,nation_en text,create_time text,edit_time text)";
    /**
     * Industry rows carry a parent code pid and a second code sid, and sid is also unique, so two
     * rows may not share it.
     */
    private String createIndustryTable="CREATE TABLE  IF NOT EXISTS t_industry( id INTEGER PRIMARY KEY AUTOINCREMENT, industry_id INTEGER UNIQUE,pid  INTEGER,sid INTEGER UNIQUE,industry_zh text,industry_en text,flag INTEGER,create_time text,edit_time text)";
    private String createDrinkTable="CREATE TABLE  IF NOT EXISTS t_drink( id INTEGER PRIMARY KEY AUTOINCREMENT,drink_id INTEGER UNIQUE,drink_zh text,drink_en text,create_time text,edit_time text)";
    private String createMaritalTable="CREATE TABLE  IF NOT EXISTS t_marital( id INTEGER PRIMARY KEY AUTOINCREMENT,marital_id INTEGER UNIQUE,marital_zh text,marital_en text,create_time text,edit_time text)";
    private String createSmokeTable="CREATE TABLE  IF NOT EXISTS t_smoke( id INTEGER PRIMARY KEY AUTOINCREMENT,smoke_id INTEGER UNIQUE,smoke_zh text,smoke_en text,create_time text,edit_time text)";
    private String createWantChildrenTable="CREATE TABLE  IF NOT EXISTS t_want_children( id INTEGER PRIMARY KEY AUTOINCREMENT,wantChildren_id INTEGER UNIQUE,wantChildren_zh text,wantChildren_en text,create_time text,edit_time text)";
    private String createChildrenTable="CREATE TABLE  IF NOT EXISTS t_havechildren( id INTEGER PRIMARY KEY AUTOINCREMENT,children_id INTEGER UNIQUE,children_zh text,children_en text,create_time text,edit_time)";
    private String createEducationTable="CREATE TABLE  IF NOT EXISTS t_education( id INTEGER PRIMARY KEY AUTOINCREMENT,education_id INTEGER UNIQUE,education_zh text,education_en text,create_time text,edit_time text)";
    private String createHowMaritalTable="CREATE TABLE  IF NOT EXISTS t_how_marital( id INTEGER PRIMARY KEY AUTOINCREMENT,how_marital_id INTEGER UNIQUE,how_marital_zh text,how_marital_en text,create_time text,edit_time text)";
    private String createExperienceTable="CREATE TABLE  IF NOT EXISTS t_experience( id INTEGER PRIMARY KEY AUTOINCREMENT,experience_id INTEGER UNIQUE,experience_zh text,experience_en text,flag INTEGER,create_time,edit_time)";
    private String createFunctionTable="CREATE TABLE  IF NOT EXISTS t_function( id INTEGER PRIMARY KEY AUTOINCREMENT,function_id INTEGER UNIQUE, sid INTEGER,pid INTEGER,mid  INTEGER,function_zh text,function_en text,flag INTEGER, show INTEGER,create_time text,edit_time text)";
    /**
     * pid, mid and sid are declared text here but INTEGER in t_function, so the same numbers are
     * stored with different column affinity in the two tables.
     */
    private String createProfessionTable="CREATE TABLE  IF NOT EXISTS t_profession( id INTEGER PRIMARY KEY AUTOINCREMENT,profession_id INTEGER UNIQUE, pid text, mid text, sid text, profession_zh text, profession_en text,create_time text,edit_time text)";
    private String createSizeTable="CREATE TABLE  IF NOT EXISTS t_size( id INTEGER PRIMARY KEY AUTOINCREMENT,size_id INTEGER UNIQUE,size_zh text,size_en text,flag INTEGER,create_time text,edit_time text)";
    private String createTypeTable="CREATE TABLE  IF NOT EXISTS t_type( id INTEGER PRIMARY KEY AUTOINCREMENT,type_id INTEGER UNIQUE,type_zh text,type_en text,flag INTEGER,create_time text,edit_time text)";
    private String createBasicConfigTable="CREATE TABLE  IF NOT EXISTS t_basic_config( id INTEGER PRIMARY KEY AUTOINCREMENT,config_id INTEGER UNIQUE,center_id INTEGER,name text,value text,create_time text,edit_time text)";
    /**
     * No id column is declared, so rows have only SQLite's implicit rowid, and username is unique,
     * so adding the same username twice fails.
     */
    private String createUserTable="CREATE TABLE  IF NOT EXISTS t_user(username text UNIQUE,pwd text,nickname text,avatar text,add_time text)";
    private String createShapeTable="CREATE TABLE  IF NOT EXISTS t_shape( id INTEGER PRIMARY KEY AUTOINCREMENT,shape_id INTEGER UNIQUE,shape_zh text,shape_en text,create_time text,edit_time text)";
    private String createCharacterTable="CREATE TABLE  IF NOT EXISTS t_character( id INTEGER PRIMARY KEY AUTOINCREMENT,character_id INTEGER UNIQUE,character_zh text,character_en text,create_time text,edit_time text)";
    private String createSportTable="CREATE TABLE  IF NOT EXISTS t_sport( id INTEGER PRIMARY KEY AUTOINCREMENT,sport_id INTEGER UNIQUE,sport_zh text,sport_en text,create_time text,edit_time text)";
    private String createCountryTable="CREATE TABLE  IF NOT EXISTS t_country( id INTEGER PRIMARY KEY AUTOINCREMENT,country_id INTEGER UNIQUE,country_zh text,country_en text,create_time text,edit_time text)";
    private String createMovieTable="CREATE TABLE  IF NOT EXISTS t_movie( id INTEGER PRIMARY KEY AUTOINCREMENT,movie_id INTEGER UNIQUE,movie_zh text,movie_en text,create_time text,edit_time text)";
    private String createMusicTable="CREATE TABLE  IF NOT EXISTS t_music( id INTEGER PRIMARY KEY AUTOINCREMENT,music_id INTEGER UNIQUE,music_zh text,music_en text,create_time text,edit_time text)";
    private String createHousewordTable="CREATE TABLE  IF NOT EXISTS t_houseword( id INTEGER PRIMARY KEY AUTOINCREMENT,houseword_id INTEGER UNIQUE,houseword_zh text,houseword_en text,create_time text,edit_time text)";
    private String createPetTable="CREATE TABLE  IF NOT EXISTS t_pet( id INTEGER PRIMARY KEY AUTOINCREMENT,pet_id INTEGER UNIQUE,pet_zh text,pet_en text,create_time text,edit_time text)";
    private String createTemperTable="CREATE TABLE  IF NOT EXISTS t_temper( id INTEGER PRIMARY KEY AUTOINCREMENT,temper_id INTEGER UNIQUE,temper_zh text,temper_en text,create_time text,edit_time text)";
    /**
     * Level and video-type rows have no timestamp columns, unlike most other lookup tables.
     */
    private String createLevelTable="CREATE TABLE  IF NOT EXISTS t_level( id INTEGER PRIMARY KEY AUTOINCREMENT,level_id INTEGER UNIQUE,level_zh text,level_en text)";
    private String createVideoTypeTable="CREATE TABLE  IF NOT EXISTS t_video_type( id INTEGER PRIMARY KEY AUTOINCREMENT,video_type_id INTEGER UNIQUE,video_type text,type_name_zh text,type_name_en text)";

    /**
     * Runs only when the file has no stored version, inside a transaction opened by
     * SQLiteOpenHelper, so a failing statement rolls back all the tables created before it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建拼音表
        db.execSQL(createPinyinTable);
        // 创建字符串表
        db.execSQL(createStringTable);
        // 创建性别表
        db.execSQL(createSexTable);
        // 创建月收入水平表
        db.execSQL(createMonthlyTable);
        // 创建住房表
        db.execSQL(createHouseTable);
        // 创建购车表
        db.execSQL(createCarTable);
        // 创建星座信息表
        db.execSQL(createConstellationTable);
        // 创建民族信息表
        db.execSQL(createNationTable);
        // 创建行业信息表
        db.execSQL(createIndustryTable);
        // 创建饮酒表
        db.execSQL(createDrinkTable);
        // 创建婚姻表
        db.execSQL(createMaritalTable);
        // 创建吸烟表
        db.execSQL(createSmokeTable);
        // 创建渴望子女数量表
        db.execSQL(createWantChildrenTable);
        // 创建已经子女数量表
        db.execSQL(createChildrenTable);
        // 创建学历表
        db.execSQL(createEducationTable);
        // 创建婚史表
        db.execSQL(createHowMaritalTable);
        // 创建经验表
        db.execSQL(createExperienceTable);
        // 创建功能表
        db.execSQL(createFunctionTable);
        // 创建职业表
        db.execSQL(createProfessionTable);
        // 创建型号表
        db.execSQL(createSizeTable);
        // 创建类型表
        db.execSQL(createTypeTable);
        // 创建基本配置表
        db.execSQL(createBasicConfigTable);
        // 创建型形状表
        db.execSQL(createShapeTable);
        // 创建性格表
        db.execSQL(createCharacterTable);
        // 创建运动表
        db.execSQL(createSportTable);
        // 创建国家表
        db.execSQL(createCountryTable);
        // 创建电影表
        db.execSQL(createMovieTable);
        // 创建音乐表
        db.execSQL(createMusicTable);
        // 创建家规表
        db.execSQL(createHousewordTable);
        // 创建宠物表
        db.execSQL(createPetTable);
        // 创建情绪脾气表
        db.execSQL(createTemperTable);
        // 创建用户表
        db.execSQL(createUserTable);
        // 创建等级表
        db.execSQL(createLevelTable);
        // 创建视频类型表
        db.execSQL(createVideoTypeTable);
    }

    /**
     * Moving from version 1 recreates only the level and video-type tables and discards their
     * rows; every other table keeps its schema and data. A later version should add its own
     * oldVersion check, so that an install still on version 1 runs every step in order.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (oldVersion < 2) {
            // Dropping first is required, because the IF NOT EXISTS create would otherwise keep
            // the old table layout.
            db.execSQL("drop table IF EXISTS " + A_LEVEL);
            db.execSQL(createLevelTable);
            db.execSQL("drop table IF EXISTS " + A_VIDEO_TYPE);
            db.execSQL(createVideoTypeTable);
        }
    }
}
