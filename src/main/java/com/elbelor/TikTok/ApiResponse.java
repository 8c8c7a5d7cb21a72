/*
 * Holds one result of a paged query: a success flag, a message, the records as a JSON array, the
 * page position and counts, a query id, the list of video types, and flags for a cleaned session
 * or an automatic retry with its reason. Both argument-taking constructors stamp the creation
 * time, while the no-argument one leaves timestamp at 0 and every field for the caller to set.
 */
package com.elbelor.TikTok;

import java.util.List;

import org.json.JSONArray;

public class ApiResponse {
    public boolean success;
    String message;
    public JSONArray data;
    public int currentPage;
    public int totalPages;
    public int totalCount;
    public String queryId;
    public List<String> allVideoTypes;
    public boolean sessionCleaned = false;
    public boolean autoRetry = false;
    public String retryReason;
    public long timestamp;
    
    public ApiResponse() {}
    
    public ApiResponse(boolean success, String message, JSONArray data, 
                      int currentPage, int totalPages, int totalCount, String queryId,
                      List<String> allVideoTypes) {
        // Delegates with sessionCleaned and autoRetry false and no retryReason, so a plain result
        // still gets a timestamp.
        this(success, message, data, currentPage, totalPages, totalCount, queryId, allVideoTypes, false, false, null);
    }
    
    public ApiResponse(boolean success, String message, JSONArray data, 
                      int currentPage, int totalPages, int totalCount, String queryId,
                      List<String> allVideoTypes, boolean sessionCleaned, boolean autoRetry, String retryReason) {
        this.success = success;
        this.message = message;
        this.data = data;
        this.currentPage = currentPage;
        this.totalPages = totalPages;
        this.totalCount = totalCount;
        this.queryId = queryId;
        this.allVideoTypes = allVideoTypes;
        this.sessionCleaned = sessionCleaned;
        this.autoRetry = autoRetry;
        this.retryReason = retryReason;
        this.timestamp = System.currentTimeMillis();
    }
}
