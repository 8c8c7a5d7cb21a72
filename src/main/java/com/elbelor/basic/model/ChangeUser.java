package com.elbelor.basic.model;

/**
 * One row of t_user: an account kept for switching users.
 */
public class ChangeUser {
	public String username;
	public String pwd;
	public String nickname;
	public String avatar;
	public long addTime;
}
