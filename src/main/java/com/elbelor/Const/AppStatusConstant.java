/*
 * Holds two app run-state codes: normal, and killed in the background.
 */
package com.elbelor.Const;

/**
 * App运行状态
 */
public class AppStatusConstant {

    public final static int STATUS_NORMAL = 1;

    //被后台杀掉
    public final static int STATUS_FORCE_KILLED = -1;
}
