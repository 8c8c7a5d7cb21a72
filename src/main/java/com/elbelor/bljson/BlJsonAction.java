/*
 * Defines command names as string constants and a set of int codes. Each string's text equals its
 * constant's name, except one noted below. The int codes are plain numbers with no link to the
 * strings.
 */
package com.elbelor.bljson;

public class BlJsonAction {
	public final static String BLCOMM_GET_USERS_FOR_PIC = "BLCOMM_GET_USERS_FOR_PIC";
	public final static String BLCOMM_GET_DATING_GET_USERINFO = "BLCOMM_GET_DATING_GET_USERINFO";
	public final static String BLCOMM_SET_DATING_SET_USERINFO = "BLCOMM_SET_DATING_SET_USERINFO";

	public final static String BLCOMM_SET_ADD_OR_EDIT_TODO = "BLCOMM_SET_ADD_OR_EDIT_TODO";
	public final static String BLCOMM_SET_DEL_TODO = "BLCOMM_SET_DEL_TODO";
	/**
	 * Its text ends in S while the constant name does not, so code must use the text, not the
	 * name.
	 */
	public final static String BLCOMM_GET_FIND_TODO = "BLCOMM_GET_FIND_TODOS";

	public final static String BLCOMM_SET_ADD_OR_EDIT_NOTE = "BLCOMM_SET_ADD_OR_EDIT_NOTE";
	public final static String BLCOMM_SET_DEL_NOTE = "BLCOMM_SET_DEL_NOTE";
	public final static String BLCOMM_GET_FIND_NOTES = "BLCOMM_GET_FIND_NOTES";

	public final static String BLCOMM_GET_FIND_THINKINGS = "BLCOMM_GET_FIND_THINKINGS";
	public final static String BLCOMM_SET_DEL_THINKING = "BLCOMM_SET_DEL_THINKING";

	public final static String BLCOMM_SET_ADD_OR_EDIT_ABO12 = "BLCOMM_SET_ADD_OR_EDIT_ABO12";

	public final static String BLCOMM_SET_DEL_ABO12 = "BLCOMM_SET_DEL_ABO12";
	public final static String BLCOMM_GET_FIND_ABO12S = "BLCOMM_GET_FIND_ABO12S";

	public final static String BLCOMM_SET_ADD_OR_EDIT_GOAL = "BLCOMM_SET_ADD_OR_EDIT_GOAL";

	public final static String BLCOMM_GET_FIND_GOALS = "BLCOMM_GET_FIND_GOALS";
	public final static String BLCOMM_SET_DEL_GOAL = "BLCOMM_SET_DEL_GOAL";

	public final static String BLCOMM_SET_ADD_HAPPY = "BLCOMM_SET_ADD_HAPPY";

	public final static String BLCOMM_GET_FIND_HAPPYS = "BLCOMM_GET_FIND_HAPPYS";

	public final static String BLCOMM_GET_USERINFO = "BLCOMM_GET_USERINFO";
	public final static String BLCOMM_SET_JOB_ADD_RESUME = "BLCOMM_SET_JOB_ADD_RESUME";
	public final static String BLCOMM_SET_EDIT_USERINFO="BLCOMM_SET_EDIT_USERINFO";
	public final static String BLCOMM_SET_ADD_USER= "BLCOMM_SET_ADD_USER";
	public final static String BLCOMM_GET_USER_LOGIN_NOT_OPENFIRE= "BLCOMM_GET_USER_LOGIN_NOT_OPENFIRE";
	public final static String BLCOMM_GET_USER_NOWTIME= "BLCOMM_GET_USER_NOWTIME";
	public final static int THINKING = 2;
	public final static int USER = 1;
	public final static int TODO = 2;
	public final static int NOTE = 3;
	public final static int ABO12 = 4;
	public final static int GOAL = 5;
	public final static int HAPPY = 6;

}
