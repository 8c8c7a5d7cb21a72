// Stand-in for com.danikula.videocache.file.FileNameGenerator (AndroidVideoCache, not served here).
package com.danikula.videocache.file;

/** Names the cache file that holds the content of a URL. */
public interface FileNameGenerator {
    String generate(String url);
}
