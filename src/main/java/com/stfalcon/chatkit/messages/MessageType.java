package com.stfalcon.chatkit.messages;

import java.io.Serializable;

/*
 * 消息类型
 * */
public class MessageType implements Serializable {
    /**
     * These codes travel in the msgType field of the message extension and are compared against
     * ChatItem.msgType, so changing a value breaks agreement with the other side.
     */
    public static final short DATA = 0; // 杂项，用于聊天双方交互
    /*
    聊天消息
     */
    public static final short TEXT = 1; // 文本消息
    public static final short GOAL = 2; // 目标
    public static final short HAPPY = 3; // 快乐
    public static final short PLAN = 4; // 计划
    public static final short ABO = 5; // 阿波房间
    public static final short WISDOM = 6; // 贴士
    public static final short IMAGE = 7;//图片消息
    public static final short VOICE = 8;//语音消息
    public static final short STORY = 9; // 感恩
    public static final short RESULT = 10; // 复盘
    public static final short FORWARD = 11; // 转发
    public static final short DEL = 12; // 收回消息
    public static final short SEE_INFO = 13;//查看消息
    public static final short INSIDE_STORY = 14; // 内圈
    public static final short SPORT = 15; // 运动
    public static final short VCHAT_VOICE = 16; // 语音聊天
    public static final short VCHAT_VIDEO = 17; // 视频聊天
    public static final short FAMILY = 18; // 家庭
    public static final short WATER = 19; // 水壶
    public static final short EARTH = 20; // 地球
    public static final short SPACE = 21; // 空间
    public static final short LEARNING = 22; // 学习
    public static final short SEND_FILE = 23;//发送文件
    /**
     * Bodies of VIDEO and LECTURE are JSON carrying img_path.
     */
    public static final short VIDEO = 24;//发送视频
    public static final short LECTURE = 25;//听讲座
    public static final short QUIET = 26; // 音表
    public static final short MEDITATION = 27; // 静坐
}
