/*
 * Estimates how many paragraphs fit on one screen. It takes the screen height minus the status and
 * navigation bars, divides by line height to get lines per page, then divides by an average
 * lines-per-paragraph guessed from font size. The result is clamped to a configured range.
 * quickCalculatePageSize chains the height lookup and the calculation for callers with only a
 * Context and a font size.
 */
package com.elbelor.ebook;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class PaginationHelper {
    
    public static class PaginationConfig {
        public int fontSizePx;
        public int screenAvailableHeight;
        public float lineHeightFactor;
        public int minPageSize;
        public int maxPageSize;
        
        /**
         * The defaults are a line-height factor of 1.6 and a range of 2 to 25 paragraphs. The
         * fields are public, so callers can change them before calculating.
         */
        public PaginationConfig(int fontSizePx, int screenAvailableHeight) {
            this.fontSizePx = fontSizePx;
            this.screenAvailableHeight = screenAvailableHeight;
            this.lineHeightFactor = 1.6f; // 默认行高因子
            this.minPageSize = 2;          // 最小每页段落数
            this.maxPageSize = 25;         // 最大每页段落数
        }
    }
    
    /**
     * 智能计算每页显示的段落数
     * 考虑因素：
     * 1. 屏幕可用高度（已减去系统栏）
     * 2. 字体大小和行高
     * 3. 平均每段落行数（根据字体大小自适应）
     * 4. 最小/最大段落数限制
     */
    public static int calculateOptimalPageSize(PaginationConfig config) {
        // 1. 计算每行文本高度
        float lineHeightPx = config.fontSizePx * config.lineHeightFactor;
        
        // 2. 计算每页最大行数
        int maxLinesPerPage = (int) (config.screenAvailableHeight / lineHeightPx);
        
        // 3. 自适应计算每段落平均行数（字体越大，单段落占用行数越少）
        double avgLinesPerParagraph = calculateAvgLinesPerParagraph(config.fontSizePx);
        
        // 4. 计算理论可容纳段落数
        int theoreticalPageSize = (int) (maxLinesPerPage / avgLinesPerParagraph);
        
        // 5. 应用最小/最大段落数限制
        int finalPageSize = Math.max(config.minPageSize, 
                             Math.min(config.maxPageSize, theoreticalPageSize));
        
        // 调试日志
        System.out.println("分页计算详情:");
        System.out.println("- 字体大小: " + config.fontSizePx + "px");
        System.out.println("- 可用高度: " + config.screenAvailableHeight + "px");
        System.out.println("- 行高: " + String.format("%.1f", lineHeightPx) + "px");
        System.out.println("- 每页行数: " + maxLinesPerPage);
        System.out.println("- 每段落平均行数: " + String.format("%.2f", avgLinesPerParagraph));
        System.out.println("- 理论分页大小: " + theoreticalPageSize);
        System.out.println("- 最终分页大小: " + finalPageSize);
        
        // For example, font 30 px and height 2000 px give a line height of 48, 41 whole lines and
        // 1.8 lines per paragraph, which truncates to 22, already inside 2 to 25. A font size of 0
        // divides by zero into Infinity, which is then clamped to 25.
        return finalPageSize;
    }
    
    /**
     * 根据字体大小自适应计算每段落平均行数
     * 字体越大，单段落占用行数越少
     */
    private static double calculateAvgLinesPerParagraph(int fontSizePx) {
        // 基础逻辑：字体越大，每段落平均行数越小
        if (fontSizePx <= 16) return 3.0;      // 小字体：段落可能更长
        // Thresholds are checked in ascending order, so each size takes the first band it fits.
        // Sizes of 16 or less, including 0 or negative, get 3.0.
        if (fontSizePx <= 20) return 2.5;
        if (fontSizePx <= 24) return 2.0;      // 常规字体：中等长度段落
        if (fontSizePx <= 30) return 1.8;
        if (fontSizePx <= 40) return 1.5;      // 大字体：段落趋于更短
        return 1.3;                            // 超大字体：极短段落
    }
    
    /**
     * 获取系统状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is missing, so the height stays 0.
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    
    /**
     * 获取导航栏高度
     */
    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    
    /**
     * 计算实际可用内容高度（自动扣除系统栏）
     */
    public static int getScreenAvailableHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // If the window service is unavailable, this returns the height of the unfilled metrics
        // object and skips subtracting the system bars.
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        } else {
            return metrics.heightPixels;
        }
        
        // 减去状态栏和导航栏高度
        return metrics.heightPixels 
                - getStatusBarHeight(context) 
                - getNavigationBarHeight(context);
    }
    
        /**
     * 快速计算推荐分页大小（无需手动创建配置）
     * @param context 上下文
     * @param fontSizePx 当前字体大小（像素）
     * @return 推荐的每页显示段落数
     */
    public static int quickCalculatePageSize(Context context, int fontSizePx) {
        // 获取屏幕可用高度（自动扣除系统栏）
        int screenAvailableHeight = getScreenAvailableHeight(context);
        
        // 构建计算配置
        PaginationConfig config = new PaginationConfig(fontSizePx, screenAvailableHeight);
        
        // 返回计算结果
        return calculateOptimalPageSize(config);
    }
    
}
