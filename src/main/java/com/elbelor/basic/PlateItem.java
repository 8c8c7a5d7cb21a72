/*
 * Holds shared string constants in two sets: the PLATE_ values label screens and sections of the
 * app, and the BASIC_CONFIG_ values label basic configuration entries such as the app lock, job
 * area, job function, several image entries and a retract time.
 */
package com.elbelor.basic;

public class PlateItem {
    public static String PLATE_TAB6 = "Tab6";// 首页
    public static String PLATE_RESULT = "Result";// 结果界面
    public static String PLATE_PLAN = "Plan";// 行动界面
    public static String PLATE_PERSONAL = "Personal";//个人界面
    public static String PLATE_CARD = "Card";//个人名片
    public static String PLATE_ABO = "ABO";//可信圈
    public static String PLATE_CONTACT = "Contact";//个人 通讯录
    public static String PLATE_SCAN = "Scan";//个人 扫一扫
    public static String PLATE_OTHER = "Other";//个人 其他
    public static String PLATE_CALAWA = "Calawa";//Calawa
    public static String PLATE_THINKING = "Thinking";//thinking
    public static String PLATE_ABO12 = "Abo12";//Abo12
    public static String PLATE_HAPPY_VALUE = "HappyValue";//Happy Value
    public static String PLATE_JOB= "Job";//Job
    public static String PLATE_JOB_COM= "JobCom";//Job 查看公司
    public static String PLATE_COMM = "Comm";//沟通
    public static String PLATE_SHARE = "Share";//计划 分享
    public static String PLATE_TEAM_TODO = "TeamTodo";//团队等办
    /**
     * The TTD prefix groups these values with the TeamTodo entry above; each one has its own
     * distinct string, so they can be told apart in a string comparison.
     */
    public static String PLATE_TEAM_TODO_ADD_TEAM = "TTDAddTeam";
    public static String PLATE_TEAM_TODO_RENAME_TEAM = "TTDRenameTeam";
    public static String PLATE_TEAM_TODO_DELETE_TEAM = "TTDDeleteTeam";
    public static String PLATE_TEAM_TODO_SHARE_USER = "TTDShareUser";
    public static String PLATE_TEAM_TODO_SHARE_GROUP = "TTDShareGroup";

    /**
     * Every value in this class is a distinct string, so a comparison on the value alone
     * identifies exactly one constant.
     */
    public static String BASIC_CONFIG_APP_LOCK = "appLock";
    public static String BASIC_CONFIG_JOB_AREA = "jobArea";
    public static String BASIC_CONFIG_JOB_FUNCTION = "jobFunction";
    public static String BASIC_CONFIG_LEARN_IMG ="learnImg";
    public static String BASIC_CONFIG_QUIET_IMG ="quietImg";
    public static String BASIC_CONFIG_SPACE_IMG ="spaceImg";
    public static String BASIC_CONFIG_SPORT_IMG ="sportImg";
    public static String BASIC_CONFIG_FAMILY_IMG="familyImg";
    public static String BASIC_CONFIG_EARTH_IMG ="earthImg";
    public static String BASIC_CONFIG_WATER_IMG ="waterImg";
    public static String BASIC_CONFIG_MEDITATION_IMG ="meditationgImg";
    /**
     * Unlike the camelCase values above, this value is written with an underscore, so anything
     * that matches it must use it exactly as written.
     */
    public static String BASIC_CONFIG_RETRACT_TIME = "retract_time";
}
