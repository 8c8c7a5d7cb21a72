/*
 * Stanza filter that accepts only Message stanzas and rejects presence, IQ and any other stanza
 * type.
 */
package com.elbelor.xmpp;

import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

public class XmppStanzaFilter implements StanzaFilter {
    @Override
    public boolean accept(Stanza stanza) {
        if (stanza instanceof Message) {
            return true;
        }
        return false;
    }
}
