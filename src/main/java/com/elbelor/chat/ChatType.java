/*
 * Short constants 0, 1 and 2 that identify chat kinds.
 */
package com.elbelor.chat;

import java.io.Serializable;

public class ChatType implements Serializable{
    public static final short CHAT = 0;
    public static final short BOLAAW_GROUP = 1;
    public static final short BOLAAW_CENTER = 2;

}
