/*
 * Prints a console line for each Smack connection lifecycle callback: connect, login, normal
 * close, and close caused by an error, whose exception text is appended to the line.
 */
package com.elbelor.xmpp;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

public class XmppConnectionListener implements ConnectionListener {

    private final static String TAG = XmppConnectionListener.class.getSimpleName();



    @Override
    public void connected(XMPPConnection connection) {

        System.out.println("--ConnectionListener--链接成功--connected------");
    }

    @Override
    public void authenticated(XMPPConnection connection, boolean resumed) {
        // resumed is true when login resumed an earlier stream session instead of starting a new
        // one.
        System.out.println("--ConnectionListener--登录成功--authenticated:"+resumed);
    }

    @Override
    public void connectionClosed() {
        System.out.println("--ConnectionListener--连接关闭--connectionClosed------");
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        System.out.println("--ConnectionListener--连接报错--e:"+e.toString());
    }
}
