package com.elbelor.user;

/**
 * A user's privacy and permission flags, one row of tb_user_perm. The int flags are 1 when set;
 * the last three fields are comma-separated lists of usernames or room ids.
 */
public class UserPerm {
	public String username;

	public int close_all; // 所有人都不能对我可见
	public int close_info; // 【我的信息】不可见
	public int close_happy; // "我的开心一刻"不可见
	public int close_all_abo; // 全部“我的披露”不可见
	public int close_goal; // 【我的目标】不可见
	public int close_story_note; // 【我的故事与笔记】不可见
	public int close_strategy; // 【我的成长与策略】不可见
	public int close_abo12; // 【弈金铜银】【良王满慧】不可见
	public int close_todo; // 【日程与安排】不可见
	public int close_result; // 【我的成果】不可见
	public int close_wisdom; // 【我的真善美】不可见
	public int close_story; // 【故事真言】不可见

	public int single_chat; // 可以主动单聊
	public int send_video; // 可以发视频图片
	public int send_lecture; // 可以发送导师解答讲座
	public int can_change_other_abo; // 可以主动查看对方弈金铜银
	public int can_save; // 可以新建目标计划故事智慧
	public int can_del; // 可以删除自己的对象

	public int can_add_ttd; // 可以新建群来令
	public int can_rename_ttd; // 可以重命名群来令
	public int can_del_ttd; // 可以删除群来令
	public int can_share_user_ttd; // 可以向用户分享群来令
	public int can_share_group_ttd; // 可以向群分享群来令

	public int can_see_all_location; // 可以观察小地图所有好友
	public String can_see_user_location; // 可以观察的指定用户

	public String see_user; // 可以主动查看指定用户弈金铜银
	public String see_room; // 可以查看指定群目标计划智慧里面的讲座
}
