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
        return Reply.json("{\"status\":\"success\",\"country\":" + Reply.quote(country) + "}");
    }
}
