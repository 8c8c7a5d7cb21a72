/*
 * Shows a book as a vertical list of HTML chunks, each fetched by paragraph range from a local
 * chapter cache or, on a cache miss or cache error, from an HTTP reader endpoint. loadNextChunk
 * picks a chunk length from the adaptive page size. processLoadedContent then appends the chunk to
 * the adapter, records its estimated line count and anchor ids, caches it and advances
 * nextParagraph, and requests the following chunk until the server marks the last one. The
 * isLoading flag and nextParagraph are shared by every load path so that only one load runs at a
 * time. Menu actions change the font size (which resets the sizing history), night mode, in-memory
 * bookmarks and the book's cache.
 */
package com.elbelor.ebook;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.elbelor.R;
import com.elbelor.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ReaderActivity extends AppCompatActivity {//AppCompatActivity继承Activity 

	private RecyclerView recyclerView;
	private PageAdapter adapter;
	private int bookId;
	private int currentPage = 0;
	/**
	 * Set by processLoadedContent to endParagraph + 1, so a chunk ending at paragraph 9 makes the
	 * next request start at 10; loadNextChunk refuses to run while it is negative.
	 */
	private int nextParagraph = 0; // first paragraph of the next chunk; -1 once the last chunk is in
	/**
	 * Set before any cache or network call and cleared on every success or failure path, so the
	 * load-more listener cannot start a second overlapping load.
	 */
	private boolean isLoading = false;
	/**
	 * Maps an element id found in a chunk's HTML to that chunk's index in allHtmlChunks; a later
	 * chunk with the same id overwrites the earlier entry.
	 */
	private Map<String, Integer> anchorToPageMap = new HashMap<>();
	private List<String> allHtmlChunks = new ArrayList<>();
	private int fontSizePx = 16;
	private boolean isNightMode = false;
	private Set<Integer> bookmarks = new HashSet<>();
	private static final int MAX_PAGE_HISTORY = 10;//定义最多保留的页面数量
	
	private ChapterCacheManager cacheManager;
    private List<RenderedContent> cachedChapters = new ArrayList<>();
    private boolean isUsingCache = false;
	
    // 自适应分页相关变量
    private int adaptivePageSize = 5; // 初始分页大小
    private int screenAvailableHeight = 0;
    private int statusBarHeight = 0;
    private int navigationBarHeight = 0;
    private int targetLinesPerPage = 0;
    /**
     * Estimated lines per loaded chunk, trimmed to the newest 10 entries and cleared on any font
     * change; calculateSmartPageSize reads the newest five.
     */
    private List<Integer> pageLineCounts = new ArrayList<>(); // 跟踪每页的实际行数
    
	@Override
	protected void onCreate(Bundle savedInstanceStance) {
		super.onCreate(savedInstanceStance);//调用父类的onCreate方法
		setContentView(R.layout.ebook_reader);

		// A missing extra yields -1, which ends the activity before cacheManager is created;
		// onDestroy's null check covers that case.
		bookId = getIntent().getIntExtra("book_id", -1);
		if (bookId == -1) {
			Toast.makeText(this, "无效书籍", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		// 初始化屏幕信息
        initScreenInfo();
        
		cacheManager = new ChapterCacheManager(this);

		recyclerView = findViewById(R.id.recyclerView);
		adapter = new PageAdapter(Utils.getServerUrl());
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(adapter);
		adapter.updateFontSize(fontSizePx);
		// Pagination is driven by the adapter's load-more callback; the isLoading check here and
		// inside loadNextChunk stops repeated triggers from stacking requests.
		adapter.setOnLoadMoreListener(position -> {
			if (!isLoading) {
				loadNextChunk();
			}
		});

		// Starts the first chunk at paragraph 0; each successful chunk then chains the next one
		// from processLoadedContent.
		loadNextChunk();
	}

	private void initScreenInfo() {
        
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        
        // 获取状态栏高度
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimension, so the bar height stays
        // 0.
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        
        // 获取导航栏高度
        resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            navigationBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        
        // 计算可用高度（减去状态栏和导航栏）
        screenAvailableHeight = screenHeight - statusBarHeight - navigationBarHeight;
        // Lines that fit one screen at 1.5 times the font size: with 1800 px available and 16 px
        // text, 1800 / 24 gives 75 lines.
        targetLinesPerPage = (int)(screenAvailableHeight / (fontSizePx * 1.5f));
        
        // 计算初始分页大小
        recalculateAdaptivePageSize();

        System.out.println("屏幕总高度: " + screenHeight + "px");
        System.out.println("状态栏高度: " + statusBarHeight + "px");
        System.out.println("导航栏高度: " + navigationBarHeight + "px");
        System.out.println("可用屏幕高度: " + screenAvailableHeight + "px");
        System.out.println("初始自适应分页大小: " + adaptivePageSize);
    }

    /**
     * Derives the base chunk length from the current font size and usable height; it is called
     * again whenever the font changes.
     */
    private void recalculateAdaptivePageSize() {
        
    	PaginationHelper.PaginationConfig config = new PaginationHelper.PaginationConfig(
                fontSizePx, screenAvailableHeight
            );
            
            adaptivePageSize = PaginationHelper.calculateOptimalPageSize(config);
    }

	private void loadNextChunk() {
		// A negative nextParagraph means the last chunk is already shown, so nothing more is
		// requested.
		if (isLoading || nextParagraph < 0) return;
		isLoading = true;

		int start = nextParagraph;
		int length = calculateSmartPageSize();
		
		System.out.println("开始加载章节: start=" + start + ", length=" + length + 
                          ", adaptivePageSize=" + adaptivePageSize);

		// 首先尝试从缓存加载
		cacheManager.getCachedChapterAsync(bookId, start, length, new ChapterCacheManager.CacheCallback() {
			@Override
			public void onSuccess(RenderedContent content) {
                System.out.println("缓存命中: start=" + content.startParagraph + ", end=" + content.endParagraph);
                // The hit is handed to the UI thread because processLoadedContent touches the
                // adapter and shows toasts.
                runOnUiThread(() -> processLoadedContent(content));
            }

			@Override
			public void onCacheMiss() {
				System.out.println("缓存未命中，从网络加载");
				// 缓存未命中，从网络加载
				loadFromNetwork(start, length);
			}

			@Override
            public void onError(Exception e) {
                System.err.println("缓存加载出错: " + e.getMessage());
                // A failing cache read is treated like a miss, so the chunk still comes from the
                // network.
                runOnUiThread(() -> loadFromNetwork(start, length));
            }
		});
	}

	/**
	 * Starts from adaptivePageSize and nudges it only once at least three chunks have been
	 * measured, comparing their recent average line count with targetLinesPerPage.
	 */
	private int calculateSmartPageSize() {

        // 基于历史页面数据的智能调整
        int pageSize = adaptivePageSize;
        
        if (!pageLineCounts.isEmpty() && pageLineCounts.size() >= 3) {
            // 分析最近3-5页的平均行数
            int samples = Math.min(5, pageLineCounts.size());
            int totalLines = 0;
            for (int i = pageLineCounts.size() - samples; i < pageLineCounts.size(); i++) {
                totalLines += pageLineCounts.get(i);
            }
            double avgLinesPerPage = (double) totalLines / samples;
            
            System.out.println("最近" + samples + "页平均行数: " + String.format("%.1f", avgLinesPerPage) + ", 目标: " + targetLinesPerPage);

            // 根据平均行数与目标行数之比调整分页大小
            double ratio = avgLinesPerPage / targetLinesPerPage;
            // Example with size 5 and a target of 20 lines: an average of 30 gives ratio 1.5, so
            // size becomes max(2, 4) = 4; an average of 14 gives 0.7, so size becomes min(20, 6) =
            // 6. Between 0.8 and 1.2 the size is left as is.
            if (ratio > 1.2) {
                // 平均行数太多，减小分页
                pageSize = Math.max(2, (int)(pageSize * 0.8));
                System.out.println("内容偏多，调整分页大小为: " + pageSize);
            } else if (ratio < 0.8) {
                // 平均行数太少，增大分页
                pageSize = Math.min(20, (int)(pageSize * 1.2));
                System.out.println("内容偏少，调整分页大小为: " + pageSize);
            }
        }
        
        return pageSize;
	}

	/**
	 * Runs on the UI thread for both cache hits and network results.
	 */
	private void processLoadedContent(RenderedContent content) {
		// On null or empty content nextParagraph is not advanced and no further load is chained,
		// so a later load-more retries the same start.
		if (content == null || content.contentHtml == null || content.contentHtml.isEmpty()) {
			System.err.println("内容为空或无效");
            Toast.makeText(this, "内容为空", Toast.LENGTH_SHORT).show();
        } else {
		
			adapter.addPages(Collections.singletonList(content.contentHtml));
			allHtmlChunks.add(content.contentHtml);

			//估算实际行数并记录
			int estimatedLines = estimateLinesForContent(content.contentHtml);
            pageLineCounts.add(estimatedLines);
            
            // 限制历史记录数量
            if (pageLineCounts.size() > 10) {
                pageLineCounts.remove(0);
            }

            System.out.println("页面" + (allHtmlChunks.size() - 1) + "估算行数: " + estimatedLines + ", 累计页面数: " + allHtmlChunks.size());

			// The index passed is that of the chunk just appended, which jumpToAnchor later uses
			// as the list position.
			parseAnchorsFromHtml(content.contentHtml, allHtmlChunks.size() - 1);

			//缓存当前章节
            cacheManager.cacheChapterAsync(bookId, content, new ChapterCacheManager.CacheOperationCallback() {
                @Override
                public void onSuccess(Boolean result) {
                    System.out.println("章节缓存成功: " + result);
                }

                @Override
                public void onError(Exception e) {
                    System.err.println("缓存章节失败: " + e.getMessage());
                }
            });

			currentPage++;
			// After isLastChunk, -1 stops all further loads.
			nextParagraph = content.isLastChunk ? -1 : content.endParagraph + 1;
            System.out.println("内容加载完成，当前页面: " + currentPage);
		}
		// Cleared before the chained call below, otherwise loadNextChunk would return at its
		// guard.
		isLoading = false;

		// Repeats the success test from above, so a new chunk is requested only after one was
		// shown and more remain.
		if (content != null && content.contentHtml != null && !content.contentHtml.isEmpty() && !content.isLastChunk) {
            System.out.println("继续加载下一章");
            loadNextChunk();
        }
	}

	//根据内容长度和字体大小估算行数
	private int estimateLinesForContent(String html) {
        if (html == null || html.isEmpty()) return 0;
        
        // 移除HTML标签，只计算文本长度
        String textOnly = html.replaceAll("<[^>]*>", "");
        int textLength = textOnly.length();
        
        // 估算每行字符数（根据字体大小）
        int charsPerLine = Math.max(1, getResources().getDisplayMetrics().widthPixels / fontSizePx);
        int estimatedLines = textLength / charsPerLine;
        
        return Math.max(5, estimatedLines); // 至少5行
    }
	
	private void loadFromNetwork(int start, int length) {
		System.out.println("从网络加载数据: start=" + start + ", length=" + length);
		// enqueue runs the callbacks on OkHttp's worker threads, so all state and UI changes below
		// are posted with runOnUiThread.
		OkHttpClient client = new OkHttpClient();
		Request request = new Request.Builder()
			.url("http://reader.example:8080/EBookServlet/api/reader?fileId=" + bookId + "&start=" + start + "&length=" + length)
			.build();

		client.newCall(request).enqueue(new Callback() {
			 @Override
	            public void onFailure(Call call, IOException e) {
	                runOnUiThread(() -> {
	                    isLoading = false;
	                    e.printStackTrace();
	                    Toast.makeText(ReaderActivity.this, "加载失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
	                    System.err.println("网络请求失败: " + e.getMessage());
	                });
	            }

	            @Override
	            public void onResponse(Call call, Response response) throws IOException {
	                System.out.println("收到网络响应: code=" + response.code());
	                
	                if (response.isSuccessful()) {
	                    String json = response.body().string();
	                    System.out.println("响应JSON内容: " + json); // 调试JSON响应
	                    
	                    RenderedContent newContent;
	                    try {
	                        // Gson returns null for an empty body; processLoadedContent then shows
	                        // the empty-content toast.
	                        newContent = new Gson().fromJson(json, RenderedContent.class);
	                    } catch (JsonParseException e) {
	                        // The response is closed here because this path returns before the
	                        // close at the end of onResponse.
	                        response.close();
	                        runOnUiThread(() -> {
	                            isLoading = false;
	                            Toast.makeText(ReaderActivity.this, "加载失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
	                        });
	                        return;
	                    }

	                    if (newContent != null) {
	                        System.out.println("解析内容成功:");
	                        System.out.println("- contentHtml长度: " + (newContent.contentHtml != null ? newContent.contentHtml.length() : 0));
	                        System.out.println("- startParagraph: " + newContent.startParagraph);
	                        System.out.println("- endParagraph: " + newContent.endParagraph);
	                        System.out.println("- isLastChunk: " + newContent.isLastChunk);
	                    }
	                    
	                    runOnUiThread(() -> processLoadedContent(newContent));
	                } else {
	                    // A non-2xx status only clears isLoading and reports the code;
	                    // nextParagraph stays put, so the same range can be retried.
	                    runOnUiThread(() -> {
	                        isLoading = false;
	                        String errorMsg = "服务器错误: " + response.code();
	                        System.err.println(errorMsg);
	                        Toast.makeText(ReaderActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
	                    });
	                }
	                response.close();
	            }
        });
	}

	private void parseAnchorsFromHtml(String html, int pageIndex) {
		// Captures the value of any id attribute quoted with either double or single quotes,
		// allowing spaces around the equals sign.
		Pattern pattern = Pattern.compile("id\\s*=\\s*[\"']([^\"']*)[\"']");
		Matcher matcher = pattern.matcher(html);
		while (matcher.find()) {
			String anchor = matcher.group(1);
			anchorToPageMap.put(anchor, pageIndex);
		}
	}
	//反馈到服务器
	private void syncProgressToServer(int bookId, int paraIndex) {
        JSONObject json = new JSONObject();
        try {
			json.put("username", Utils.getUsername());
			json.put("bookId", bookId);
	        json.put("paragraphIndex", paraIndex);
		} catch (JSONException e) {
			return;
		}

        RequestBody body = RequestBody.create(
            MediaType.get("application/json"),json.toString()
        );

        Request request = new Request.Builder()
            .url("http://reader.example:8080/EBookServlet/api/api/progress")
            .post(body)
            .build();

        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                // 静默失败
            }
            @Override public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        });
    }

    private void loadProgressFromServer(int bookId) {
        Utils.getUsername();
    }

	/**
	 * Scrolls the list to the chunk holding the anchor, then waits 300 ms so its view holder can
	 * be bound before the WebView is asked to scroll to the element; if the holder is still null
	 * nothing more happens.
	 */
	public void jumpToAnchor(String anchorId) {
		Integer page = anchorToPageMap.get(anchorId);
		if (page != null) {
			recyclerView.scrollToPosition(page);
			recyclerView.postDelayed(() -> {
				PageAdapter.PageViewHolder holder = (PageAdapter.PageViewHolder)
					recyclerView.findViewHolderForAdapterPosition(page);
				if (holder != null) {
					// 转义后再嵌入 JS 字符串字面量
					String safeId = anchorId.replace("\\", "\\\\").replace("'", "\\'");
					String js = "javascript:(function() { var el = document.getElementById('" + safeId + "');" +
								"if (el) el.scrollIntoView({behavior: 'smooth', block: 'start'});})()";
					holder.webView.loadUrl(js);
				}
			}, 300);
		} else {
			Toast.makeText(this, "找不到章节: " + anchorId, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.ebook_reader_menu, menu);
		return true;
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_font_increase) {
            // The font moves in 2 px steps and stays between 12 and 50 px.
            fontSizePx = Math.min(fontSizePx + 2, 50);
            adapter.updateFontSize(fontSizePx);
            updateAdaptivePageSize();
        } else if (id == R.id.action_font_decrease) {
            fontSizePx = Math.max(fontSizePx - 2, 12);
            adapter.updateFontSize(fontSizePx);
            updateAdaptivePageSize();
        } else if (id == R.id.action_night_mode) {
            toggleNightMode();
        } else if (id == R.id.action_add_bookmark) {
            addBookmark();
        } else if (id == R.id.action_show_bookmarks) {
            showBookmarks();
        } else if (id == R.id.action_clear_cache) {
            clearBookCache();
        }
        // Every branch falls through to the superclass result rather than returning true for
        // handled items.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Recomputes the target lines and base chunk length for the new font. It clears the line
     * history because counts measured at the old size would skew calculateSmartPageSize; the toast
     * appears only when the base size actually changed.
     */
    private void updateAdaptivePageSize() {
        // 字体大小变化时重新计算
        int oldPageSize = adaptivePageSize;
        
        // 更新目标行数
        targetLinesPerPage = (int)(screenAvailableHeight / (fontSizePx * 1.5f));
        
        // 重新计算自适应分页大小
        recalculateAdaptivePageSize();
        
        // 清空历史记录，因为字体大小变化
        pageLineCounts.clear();
        
        if (adaptivePageSize != oldPageSize) {
            System.out.println("字体大小调整: " + fontSizePx + "px");
            System.out.println("- 目标行数: " + targetLinesPerPage);
            System.out.println("- 分页大小从 " + oldPageSize + " 调整为 " + adaptivePageSize);
            
            Toast.makeText(this, "已优化分页显示", Toast.LENGTH_SHORT).show();
        }
    }

    private void clearBookCache() {
        cacheManager.deleteBookCacheAsync(bookId, new ChapterCacheManager.CacheOperationCallback() {
            @Override
            public void onSuccess(Boolean result) {
                runOnUiThread(() -> 
                    Toast.makeText(ReaderActivity.this, "缓存已清除", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onError(Exception e) {
                runOnUiThread(() -> 
                    Toast.makeText(ReaderActivity.this, "清除缓存失败: " + e.getMessage(), Toast.LENGTH_SHORT).show());
            }
        });
    }

	private void toggleNightMode() {
        isNightMode = !isNightMode;
        adapter.toggleNightMode(isNightMode);
        invalidateOptionsMenu(); // 刷新菜单
    }

    /**
     * Toggles a bookmark on the first visible list position; positions are kept only in the
     * bookmarks set.
     */
    private void addBookmark() {
        // 获取当前可见项位置
        int currentItemPosition = getCurrentPagePosition();
        if (currentItemPosition >= 0) {
            if (bookmarks.contains(currentItemPosition)) {
                bookmarks.remove(currentItemPosition);
                Toast.makeText(this, "已移除书签", Toast.LENGTH_SHORT).show();
            } else {
                bookmarks.add(currentItemPosition);
                Toast.makeText(this, "已添加书签", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "无法获取当前位置", Toast.LENGTH_SHORT).show();
        }
    }

    private int getCurrentPagePosition() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // findFirstVisibleItemPosition returns RecyclerView.NO_POSITION (-1) when nothing is
        // visible, which addBookmark reports as unknown.
        return layoutManager.findFirstVisibleItemPosition();
    }

    private void showBookmarks() {
        if (bookmarks.isEmpty()) {
            Toast.makeText(this, "暂无书签", Toast.LENGTH_SHORT).show();
            return;
        }

        String[] bookmarkArray = new String[bookmarks.size()];
        int index = 0;
        // Sorted ascending so the dialog shows pages in order and the tapped row index maps
        // straight back into this list; labels are 1-based, so position 0 shows as page 1.
        List<Integer> sortedBookmarks = new ArrayList<>(bookmarks);
        Collections.sort(sortedBookmarks);
        
        for (int bookmark : sortedBookmarks) {
            bookmarkArray[index++] = "第 " + (bookmark + 1) + " 页";
        }

        new AlertDialog.Builder(this)
                .setTitle("书签列表")
                .setItems(bookmarkArray, (dialog, which) -> {
                    int position = sortedBookmarks.get(which);
                    recyclerView.scrollToPosition(position);
                })
                .setPositiveButton("确定", null)
                .show();
    }

    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate finished early because of a missing book id.
        if (cacheManager != null) {
            cacheManager.close();
        }
    }
}
