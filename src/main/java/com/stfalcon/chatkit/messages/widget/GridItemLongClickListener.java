package com.stfalcon.chatkit.messages.widget;

/**
 * <p>對著gridView來的長點事件進行對外回調</p>
 */
public interface GridItemLongClickListener {
    /**
     * @param position 第幾個元素
     * @param whichFrom 由哪個提供，圖片，視頻還是其他
     */
    void click(int position,int currPage,String whichFrom);
}
