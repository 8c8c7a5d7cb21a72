package com.stfalcon.chatkit.messages.widget;

/**
 * <p>對著gridView來的事件進行對外回調</p>
 */
public interface GridItemClickListener {
    /**
     * 點擊
     *
     * @param currPage 當前第幾頁
     * @param position 當前點了第幾個元素
     * @param whichFrom 由哪個提供
     */
    void click(int currPage, int position, String whichFrom);
}
