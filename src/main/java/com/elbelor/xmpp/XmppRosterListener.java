/*
 * Roster callback that logs the contact addresses that were added, updated or deleted, and each
 * presence change. For presence changes it also prints whether the sender went online or offline.
 */
package com.elbelor.xmpp;

import android.util.Log;

import java.util.Collection;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.RosterListener;
import org.jxmpp.jid.Jid;

public class XmppRosterListener implements RosterListener {
    private static final String TAG = "XmppRosterListener";

    @Override
    public void entriesAdded(Collection<Jid> addresses) {
        Log.i(TAG, "entriesAdded = " + addresses);
        for(Jid jid : addresses) {

        }
    }

    @Override
    public void entriesUpdated(Collection<Jid> addresses) {
       Log.i(TAG, "entriesUpdated = " + addresses);
    }

    @Override
    public void entriesDeleted(Collection<Jid> addresses) {
        Log.i(TAG, "entriesDeleted = " + addresses);
    }

    @Override
    public void presenceChanged(Presence presence) {
        Log.i(TAG, "presenceChanged = " + presence.toString());
        // Only available and unavailable presences get the extra line; other types, such as
        // subscription requests, are only logged.
        if (presence.getType() == Presence.Type.available) {
            //在线
            System.out.println("User " + presence.getFrom() + " is online");
        } else if (presence.getType() == Presence.Type.unavailable) {
            //离线
            System.out.println("User " + presence.getFrom() + " is offline");
        }
    }
}
