// Stand-in for the app's own server (not the real one): the presence-status check.
package com.elbelor.stub;

/**
 * GET :9090/plugins/presence/status?type=text&amp;jid=user@localhost, as UserManager.checkOnLine
 * sends it. Answers the plain text "Available" when the user is in the store's online set (a
 * successful checkAccount puts them there), "Unavailable" otherwise; 404 for an unknown user.
 */
final class PresenceArea {
    private final Store store;

    PresenceArea(Store store) {
        this.store = store;
    }

    Reply handle(Req r) {
        String type = r.param("type");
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
