/*
 * Presence callback that only prints each presence's status text to standard output.
 */
package com.elbelor.xmpp;

import org.jivesoftware.smack.PresenceListener;
import org.jivesoftware.smack.packet.Presence;

public class XmppPresenceListener implements PresenceListener{
    @Override
    public void processPresence(Presence presence) {
        System.out.println("-------presence.getStatus():"+presence.getStatus());
    }
}
