/*
 * Serializable record for one value entry of a user, filled field by field from the server's
 * parallel lists during sync, with public mutable fields and no checks.
 */
package com.elbelor.happy;

import java.io.Serializable;

public class HappyValueItem implements Serializable{

    private static final long serialVersionUID = 1L;

    /**
     * Local record id, left at 0 by the sync code, which sets hv_id instead.
     */
    public int id;//记录id

    /**
     * Server id parsed from hv_ids, and the key the sync code uses to delete records.
     */
    public int hv_id;

    public String username;//用户名

    public String person;//人物

    public String family;//家庭

    public String friend;//朋友

    public String help;//助人

    public String money;//金钱

    public String hobby;//爱好

    public String value;//价值

    public String meaning;//意义

    public String efficiency;//效率

    public String create_time;//创建时间

    public String edit_time;//修改时间

    /**
     * Not set by the sync code, so it stays 0 unless set elsewhere.
     */
    public int flag;//标志


    @Override
    public String toString() {
        // Null strings print as null, and the integer fields print as plain numbers.
        return "HappyValueItem{" +
                "id=" + id +
                ", hv_id=" + hv_id +
                ", username='" + username + '\'' +
                ", person='" + person + '\'' +
                ", family='" + family + '\'' +
                ", friend='" + friend + '\'' +
                ", help='" + help + '\'' +
                ", money='" + money + '\'' +
                ", hobby='" + hobby + '\'' +
                ", value='" + value + '\'' +
                ", meaning='" + meaning + '\'' +
                ", efficiency='" + efficiency + '\'' +
                ", create_time='" + create_time + '\'' +
                ", edit_time='" + edit_time + '\'' +
                ", flag=" + flag +
                '}';
    }
}
