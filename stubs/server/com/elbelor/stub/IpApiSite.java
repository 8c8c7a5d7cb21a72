// Stand-in for the app's own server (not the real one): ip-api.com's /json, as the app reads it.
package com.elbelor.stub;

/**
 * GET http://ip-api.com/json: real JSON {"status":"success","country":...}. The country is the
 * data file's "setting country=..." (BolaawApplication.checkCountry picks the server host from it).
 */
final class IpApiSite {
    private final Store store;

    IpApiSite(Store store) {
        this.store = store;
    }

    Reply handle(Req r) {
        if (!r.path.equals("/json") && !r.path.equals("/json/")) {
            return Reply.notFound("ip-api: " + r.path);
        }
        String country = store.setting("country");
        if (country == null) {
            return Reply.json("{\"status\":\"fail\",\"message\":\"no country set\"}");
        }
        return Reply.json("{\"status\":\"success\",\"country\":\"" + jsonEscape(country) + "\"}");
    }

    static String jsonEscape(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }
}
