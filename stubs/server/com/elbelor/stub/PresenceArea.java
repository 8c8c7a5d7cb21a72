// Stand-in for the app's own server (not the real one): the presence-status check.
package com.elbelor.stub;

/**
 * GET :9090/plugins/presence/status?type=text&amp;jid=user@localhost, as UserManager.checkOnLine
 * sends it. Answers the plain text "Available" while the user has an XMPP session in prosody,
 * "Unavailable" otherwise; 404 for an unknown user. The sessions come from prosody's
 * mod_elbelor_archive (stubs/prosody): POST type=bind or unbind, username, resource, as each
 * session's resource is bound and unbound.
 */
final class PresenceArea {
    private final Store store;

    PresenceArea(Store store) {
        this.store = store;
    }

    Reply handle(Req r) {
        String type = r.param("type");
        if ("bind".equals(type) || "unbind".equals(type)) {
            if (r.param("username") == null || r.param("resource") == null) {
                return Reply.notFound("presence: no username or resource");
            }
            store.setSession(r.param("username"), r.param("resource"), type.equals("bind"));
            return Reply.text(200, type);
        }
        if (type != null && !type.equals("text")) {
            return Reply.notFound("presence: only type=text");
        }
        String jid = r.param("jid");
        if (jid == null || jid.isEmpty()) {
            return Reply.notFound("presence: no jid");
        }
        String user = jid;
        if (user.indexOf('/') >= 0) {
            user = user.substring(0, user.indexOf('/'));
        }
        if (user.indexOf('@') >= 0) {
            user = user.substring(0, user.indexOf('@'));
        }
        if (store.user(user) == null) {
            return Reply.notFound("presence: no user " + user);
        }
        return Reply.text(200, store.isOnline(user) ? "Available" : "Unavailable");
    }
}
