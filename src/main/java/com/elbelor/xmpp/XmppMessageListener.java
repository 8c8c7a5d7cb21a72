/*
 * Logs each message passed to it as its full XML at error level, tagged with the class's simple
 * name.
 */
package com.elbelor.xmpp;

import android.util.Log;

import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;

public class XmppMessageListener implements MessageListener {
    private String TAG = XmppMessageListener.class.getSimpleName();
    @Override
    public void processMessage(Message message) {
        Log.e(TAG, "---------message:" + message.toXML(""));
    }
}
