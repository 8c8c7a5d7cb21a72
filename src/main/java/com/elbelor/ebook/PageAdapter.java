/*
 * Feeds a RecyclerView whose items are WebViews, one per HTML page string, from a list that only
 * grows through addPages. Binding the last page calls the load-more listener, so the owner can
 * append the next pages and extend scrolling. Font size and night mode apply to all pages, and
 * changing either rebinds everything so each WebView reloads with new CSS. Each holder remembers
 * its base URL so that anchor links within the same page scroll with JavaScript instead of
 * navigating.
 */
package com.elbelor.ebook;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elbelor.R;

import java.util.ArrayList;
import java.util.List;

public class PageAdapter extends RecyclerView.Adapter<PageAdapter.PageViewHolder> {
    /**
     * Append-only. Positions never shift, which keeps the range-insert notification in addPages
     * accurate.
     */
    private List<String> htmlPages = new ArrayList<>();
    private OnLoadMoreListener loadMoreListener;
    private String baseUrl;
    private boolean isNightMode = false;
    /**
     * Written straight into the body's CSS font-size when a page is loaded.
     */
    private int fontSizePx = 30; // 默认字体大小（像素）
    
    public interface OnLoadMoreListener {
        void onLoadMore(int currentPosition);
    }
    
    public PageAdapter(String baseUrl) {
        this.baseUrl = baseUrl;
    }
    
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }
    
    public void addPages(List<String> newPages) {
        // Captured before addAll so the insert notice covers only the new items. For example, 5
        // existing pages plus 3 new ones gives notifyItemRangeInserted(5, 3).
        int startPosition = htmlPages.size();
        htmlPages.addAll(newPages);
        System.out.println("添加页面: 新增"+newPages.size() + "页，总页数: "+ htmlPages.size());
        notifyItemRangeInserted(startPosition, newPages.size());
    }
    
    @NonNull
   @Override
   public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.ebook_item_page, parent, false);
    return new PageViewHolder(view);
   }
    
    @Override
    public void onBindViewHolder(@NonNull PageViewHolder holder, int position) {
        System.out.println("绑定视图: position=" + position
                + ", 总页数=" + htmlPages.size());
        
        // 当显示最后一页时，加载更多内容
        if (position == htmlPages.size() - 1 && loadMoreListener != null) {
            System.out.println("触发加载更多: position="+position);
            loadMoreListener.onLoadMore(position);
        }
        
        // Runs after the listener call, so the current last page always loads even if more pages
        // are being added.
        holder.loadContent(htmlPages.get(position), baseUrl, isNightMode, fontSizePx);
    }
    
    public void updateFontSize(int newFontSize) {
        this.fontSizePx = newFontSize;
        // Rebinds every item, which reloads each WebView with the new size and can also trigger
        // load-more again.
        notifyDataSetChanged();
    }

    public void toggleNightMode(boolean enabled) {
        this.isNightMode = enabled;
        notifyDataSetChanged();
    }
    
    public boolean isNightMode() {
        return this.isNightMode;
    }
    
    @Override
    public int getItemCount() {
        return htmlPages.size();
    }
    static class PageViewHolder extends RecyclerView.ViewHolder {
    WebView webView;
    /**
     * The base URL of the content last loaded into this holder. It is compared with clicked links
     * to detect anchors in the same document.
     */
    String pageUrl;
    
    PageViewHolder(View itemView) {
        super(itemView);
        webView = itemView.findViewById(R.id.webView);
        setupWebView(webView);
    }
    
    private void setupWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        // JavaScript must be enabled for the javascript: URL that the link handler uses to scroll.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        
        // 设置WebViewClient处理内部链接跳转
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                
                // 处理内部链接跳转
                if (url.startsWith("file:///android_asset/") || url.contains("#")) {
                    // Before any page has loaded, the link is compared with about:blank, so no
                    // anchor matches.
                    String current = pageUrl == null ? "about:blank" : pageUrl;
                    if (current.contains("#")) {
                        current = current.substring(0, current.indexOf('#'));
                    }
                    if (url.contains("#") && url.substring(0, url.indexOf('#')).equals(current)) {
                        // Uses the text after the last '#', so for a#b#c the target is c.
                        String targetId = url.substring(url.lastIndexOf('#') + 1);
                        // 转义后再拼入JavaScript字符串，防止脚本注入
                        targetId = targetId.replace("\\", "\\\\").replace("'", "\\'");
                        // 执行JavaScript滚动到目标位置
                        view.loadUrl("javascript:(function() {" +
                                " var el = document.getElementById('" + targetId + "');" +
                                "if (el) el.scrollIntoView({behavior: 'smooth'});})()");
                        // Returning true stops the WebView from navigating. Every other link
                        // returns false and gets the default loading.
                        return true;
                    }
                }
                return false;
            }
        });
    }
    
    /**
     * Builds the page from the chunk HTML, a generated stylesheet and the current font and mode
     * settings, so any setting change needs this method to run again.
     */
    void loadContent(String html, String baseUrl, boolean isNightMode, int fontSizePx) {
        // CSS样式，控制文本和图片的间距与样式
        String css = "<style>" +
                "body { " +
                "margin: 0; " +
                "padding: 6px; " +
                "line-height: 1.5; " +
                "font-size: " + fontSizePx + "px; " +
                "font-family: 'PingFang SC', 'Microsoft YaHei', sans-serif; " +
                "word-wrap: break-word; " +
                "text-align: justify; " +
                "}" +
                // 段落和文本间距
                "p, div { " +
                "margin: 0 0 4px 0 !important; " +
                "padding: 0; " +
                "text-indent: 2em; " + // 段落首行缩进2字符
                "text-align: justify; " +
                "}" +
                // 标题样式
                "h1,h2,h3 { " +
                "text-indent: 0; " + // 标题不缩进
                "font-weight: bold; " +
                "margin: 8px 0 4px 0 !important; " +
                "text-align: left; " +
                "}" +
                // 图片样式，减少间距
                "img { " +
                "max-width: 100%; " +
                "height: auto; " +
                "display: block; " +
                "margin: 6px auto !important; " +
                "background: #f5f5f5; " +
                "}" +
                // 夜间模式样式（仅作用于文本，不影响图片）
                (isNightMode ? 
                "body { background-color: #2c2c2c; color: #e0e0e0; }" +
                "p, div { color: #e0e0e0; }" +
                "h1,h2,h3 { color: #ffffff; }" : 
                "body { background-color: #ffffff; color: #333333; }") +
                "</style>";
        
        // The chunk HTML is placed inside the body unchanged, after the generated stylesheet in
        // the head.
        String html_out = "<!DOCTYPE html><html><head>"
                + "<meta charset='UTF-8'>"
                + css
                + "</head><body>" + html + "</body></html>";

        // Set before loading so that links clicked in this page are compared with this page's base
        // URL.
        pageUrl = baseUrl;
        // Relative image and link URLs in the chunk resolve against baseUrl.
        webView.loadDataWithBaseURL(baseUrl, html_out, "text/html", "UTF-8", null);
    }
}
}
