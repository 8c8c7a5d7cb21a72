/*
 * Custom ViewGroup that lays out photo tiles in a grid of at most three columns and loads each
 * tile with Glide; up to nine tiles show normally, or all of them in show-all mode. Callers set
 * data with setModel or setUrlList, then call notifyDataSetChanged, which posts refresh to the
 * view's message queue. refresh removes all children, chooses rows and columns, sets this view's
 * height through its LayoutParams and places each RatioImageView by hand with layout(). The tile
 * width comes from onLayout, which also starts the first refresh. When state > 0 the grid acts as
 * an editor: an empty-string entry becomes an add button, and a long press on a photo offers a
 * bubble that deletes it and reports through OnImageClickListener.
 */
package com.elbelor.story;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elbelor.R;
import com.elbelor.util.Utils;
import com.elbelor.util.popup.BubblePopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class NineGridLayout extends ViewGroup {

    /**
     * Used by displayOneImage: an image taller than three times its width counts as a very long
     * image.
     */
    protected static final int MAX_W_H_RATIO = 3;

    /**
     * Tile limit when not showing all. The ninth tile gets a "+N" overlay if there are more.
     */
    private static final int MAX_COUNT = 9;
    private final String TAG = "NineGridLayout";
    /**
     * 默认图片之间间隔
     */
    private static final float DEFUALT_SPACING = 3f;


    protected Context mContext;
    private int mColumns;
    private int mRows;
    /**
     * Spacing between tiles, in pixels.
     */
    private float mSpacing = DEFUALT_SPACING;

    /**
     * mTotalWidth and mSingleWidth are set in onLayout and stay zero until the first layout.
     */
    private int mTotalWidth;
    private int mSingleWidth;
    private boolean mIsShowAll = false;
    /**
     * True until the first onLayout. While it is true, setUrlList leaves the refresh to onLayout.
     */
    private boolean mIsFirst = true;

    private StoryItem nineModel;

    /**
     * Shared with listeners. In edit mode it may hold an empty-string entry for the add button.
     */
    public ArrayList<String> mUrlList = new ArrayList<>();

    private OnImageClickListener listener;

    public NineGridLayout(Context context) {
        super(context);
        init(context);
    }

    public NineGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NineGridLayout);
        // getDimension converts the attribute to pixels; the 3f fallback is used as is.
        mSpacing = a.getDimension(R.styleable.NineGridLayout_sapcing, DEFUALT_SPACING);
        a.recycle();
        init(context);
    }

    /**
     * 大于0时为编辑状态：末尾追加添加按钮，长按可删除图片
     */
    public int state = 0;

    private void init(Context context) {
        mContext = context;
        // The url list is always empty at construction, so the view starts out GONE.
        if (0 == getListSize(mUrlList)) {
            setVisibility(GONE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The grid's height is not computed here; refresh and setOneImageLayoutParams set it
        // through LayoutParams.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Example: width 306 with spacing 3 gives (306 - 6) / 3 = 100 px tiles.
        mTotalWidth = r - l;
        mSingleWidth = (int) ((mTotalWidth - mSpacing * 2) / 3);
        // The first refresh runs only once real widths are known; before this, every tile would
        // get zero size.
        if (mIsFirst) {
            notifyDataSetChanged();
            mIsFirst = false;
        }
    }

    public void setSpacing(float spacing) {
        this.mSpacing = spacing;
    }

    public void setIsShowAll(boolean isShowAll) {
        this.mIsShowAll = isShowAll;
    }

    /**
     * Stores the model that PhotoViewerActivity receives on a tile click, and copies its photo
     * list into mUrlList.
     */
    public void setModel(StoryItem model) {
        // An empty photo list clears the previous urls, hides the view and returns early. No
        // refresh happens here, so the caller must call notifyDataSetChanged.
        if (getListSize(model.getPhotoList()) == 0) {
            nineModel = model;
            mUrlList.clear();
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        nineModel = model;
        mUrlList.clear();
        mUrlList.addAll(model.getPhotoList());
    }

    /**
     * 根据url集合设置layout
     *
     */
    public void setUrlList(List<String> urlList) {
        // Unlike setModel, this refreshes at once if the first layout has already happened.
        setVisibility(VISIBLE);
        mUrlList.clear();
        mUrlList.addAll(urlList);
        if (!mIsFirst) {
            notifyDataSetChanged();
        }
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    /**
     * 根据url集合，显示图片的处理
     */
    public void notifyDataSetChanged() {
        // post queues the task on the UI thread and uses the TimerTask only as a Runnable; each
        // call queues a separate rebuild.
        post(new TimerTask() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    private void refresh() {
        // Every refresh rebuilds all children from mUrlList.
        removeAllViews();
        int picSize = getListSize(mUrlList);
        // Edit mode adds one empty-string add-button tile when there are fewer than 9 entries and
        // none is present yet. The list itself is changed, so 3 photos become 4 tiles.
        if (state > 0 && picSize < 9 && !mUrlList.contains("")) {
            mUrlList.add("");
            picSize ++;
        }
        if (picSize > 0) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
        // In edit mode a single tile means the list holds only the empty add-button entry, since
        // one photo would already have become two tiles.
        if (state > 0 && picSize == 1) {
            String url = mUrlList.get(0);
            RatioImageView iv = createImageView(0, url);
            // The tile starts as a square of one tile width; displayOneImage then resizes it.
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = mSingleWidth;
            setLayoutParams(params);
            iv.layout(0, 0, mSingleWidth, mSingleWidth);
            //根据图片的宽高设置ImageView显示的宽度
            if (displayOneImage(iv, url, mTotalWidth)) {
                layoutImageView(iv, 0, url, false);
            } else {
                addView(iv);
            }
            return;
        }
        // Rows and columns must be chosen before layoutParams uses mRows for the height.
        generateChildrenLayout(picSize);
        layoutParams();

        //动态添加View
        for (int i = 0; i < picSize; i++) {
            String url = mUrlList.get(i);

            if (mIsShowAll) {
                layoutImageView(createImageView(i, url), i, url, false);
            } else {
                //当不是展示全部的时候，如果图片总数超过9，那么仅仅展示9张图片，且第9张图片上显示多出的数量
                if (i < MAX_COUNT - 1) {
                    layoutImageView(createImageView(i, url), i, url, false);
                } else {
                    if (picSize > MAX_COUNT) {
                        layoutImageView(createImageView(i, url), i, url, true);
                        break;
                    } else {
                        layoutImageView(createImageView(i, url), i, url, false);
                    }
                }
            }
        }
    }

    private void layoutParams() {
        int width = mSingleWidth;

        ViewGroup.LayoutParams params = getLayoutParams();
        // Rows of tiles plus the gaps between them: 3 rows of 100 with spacing 3 give 306.
        params.height = (int) (width * mRows + mSpacing * (mRows - 1));
        setLayoutParams(params);
    }

    private RatioImageView createImageView(final int position, final String url) {
        RatioImageView imageView = new RatioImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setTag(url);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "===i:" + position + "===url:" + url + "===mUrlList:" + mUrlList.size());
                // The viewer opens only for a real photo in view mode. The listener is called
                // after that in every case, including for the add button.
                if (!url.isEmpty() && state == 0) {
                    PhotoViewerActivity.startActivity(mContext, nineModel, position);
                }
                if (listener != null) {
                    listener.onImageClick(position, url, mUrlList);
                }
            }
        });
        imageView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.i(TAG, "=setOnLongClickListener==i:" + position + "===url:" + url + "===mUrlList:" + mUrlList.size());

                // Deletion is offered only in edit mode on a real photo. Any earlier bubble is
                // dismissed, so only one shows at a time.
                if (state > 0 && !url.isEmpty()) {
                    if (bubblePopupWindow != null) bubblePopupWindow.dismiss();
                    bubblePopupWindow = new BubblePopupWindow(v.getContext());
                    bubblePopupWindow.setBubbleText(getResources().getString(R.string.delete));
                    bubblePopupWindow.setXOffset(0);
                    bubblePopupWindow.show(v, 48, false, 0);

                    bubblePopupWindow.bubbleView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.i(TAG, "===========点击了气泡=====i:" + position + "===url:" + url + "===mUrlList:" + mUrlList.size());
                            bubblePopupWindow.dismiss();
                            // Removes the first matching url and the add-button entry; the next
                            // refresh appends the add button again at the end. The listener gets
                            // the tile index from before the removal.
                            mUrlList.remove(url);
                            mUrlList.remove("");
                            notifyDataSetChanged();
                            if (listener != null)
                                listener.onImageLongClick(position, url, mUrlList);
                        }
                    });

                }
                // Returning false leaves the event unconsumed, so a normal click may also fire
                // when the finger is released.
                return false;
            }
        });
        return imageView;
    }

    private BubblePopupWindow bubblePopupWindow = null;

    private void layoutImageView(RatioImageView iv, final int position, final String url, boolean flag) {
        int singleWidth = (int) ((mTotalWidth - mSpacing * 2) / 3);
        int[] postion = findPosition(position);

        //根据XY轴的坐标*图片的宽度+间距*XY轴，算出图片显示的位置
        int leftMargin = (int) ((singleWidth + mSpacing) * postion[1]);
        int topMargin = (int) ((singleWidth + mSpacing) * postion[0]);

        int rightMargin = leftMargin + singleWidth;
        int bottomMargin = topMargin + singleWidth;
        iv.layout(leftMargin, topMargin, rightMargin, bottomMargin);

        addView(iv);
        if (flag) {
            // Counts every url beyond the ninth; in capped mode the add-button entry is never
            // added, since picSize is already 9 or more.
            int overNum = getListSize(mUrlList) - MAX_COUNT;
            //如果超过9个显示多余的个数
            if (overNum > 0) {
                TextView textView = new TextView(mContext);
                textView.setText("+" + String.valueOf(overNum));
                textView.setTextColor(Color.WHITE);
                // The top padding pushes the text down by half the tile height minus one line of
                // text.
                textView.setPadding(0, (int) (singleWidth / 2 - getFontHeight(30f)), 0, 0);
                textView.setTextSize(30f);
                textView.setGravity(Gravity.CENTER);
                textView.setBackgroundColor(Color.BLACK);
                // The black background gets an alpha of 120 out of 255, so the photo shows through
                // dimmed.
                textView.getBackground().setAlpha(120);
                textView.layout(leftMargin, topMargin, rightMargin, bottomMargin);
                addView(textView);
            }
        }
        displayImage(iv, url);
    }

    /**
     * 把位置转换成X,Y坐标
     *
     * @param childNum
     * @return
     */
    private int[] findPosition(int childNum) {
        // If no cell matches, the result stays {0, 0}. The break only leaves the inner loop.
        int[] position = new int[2];
        for (int i = 0; i < mRows; i++) {
            for (int j = 0; j < mColumns; j++) {
                if ((i * mColumns + j) == childNum) {
                    position[0] = i;//行
                    position[1] = j;//列
                    break;
                }
            }
        }
        return position;
    }

    /**
     * 根据图片个数等到行列数，需要优化
     */
    private void generateChildrenLayout(int length) {
        // 1 to 3 tiles make one row of that many columns, 4 make 2 by 2, and 5 or 6 make 2 by 3.
        // From 7 up there are 3 columns with 3 rows, or in show-all mode ceil(n / 3) rows, so 10
        // tiles give 4 rows.
        if (length <= 3) {
            mRows = 1;
            mColumns = length;
        } else if (length <= 6) {
            mRows = 2;
            mColumns = 3;
            if (length == 4) {
                mColumns = 2;
            }
        } else {
            mColumns = 3;
            if (mIsShowAll) {
                mRows = length / 3;
                if (length % 3 > 0) {
                    mRows++;
                }
            } else {
                mRows = 3;
            }
        }
    }

    /**
     * 设置单张图片的宽高，并把本布局的高度设为图片高度
     */
    protected void setOneImageLayoutParams(RatioImageView iv, int width, int height) {
        // Sizes and places the single tile at the origin, then makes this view exactly as tall as
        // the image.
        LayoutParams iv_params = new LayoutParams(width, height);
        iv.setLayoutParams(iv_params);
        iv.layout(0, 0, width, height);

        LayoutParams params = getLayoutParams();
        params.height = (int) (height);
        setLayoutParams(params);
    }

    /**
     * @param list
     * @return 获取集合的长度
     */
    private int getListSize(List<String> list) {
        // A null or empty list counts as 0.
        if (list == null || list.size() == 0) {
            return 0;
        }

        return list.size();
    }

    private int getFontHeight(float fontSize) {
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // descent minus ascent is one line's height at that text size, rounded up.
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    /**
     * 规则是：极长图（高>宽*3）宽度取1/2，高度为宽度的5/3；宽>高，宽度取2/3，高度为宽度的2/3；其它宽度取1/2，按比例计算高度
     *
     * @param totalWidth
     * @return 始终返回false
     */
    protected boolean displayOneImage(final RatioImageView imageView, String url, int totalWidth) {

        // An empty url shows the add icon. Urls containing "/photo/" load from the server, with
        // the image base URL prefixed unless the server host is already in the url. Any other url
        // is loaded as given.
        if (url.isEmpty()) {
            Glide.with(NineGridLayout.this).load(R.drawable.add_icon).into(imageView);
        } else if (url.contains("/photo/")) {
            String image = url;
            if (!url.contains(Utils.getServerHost())) {
                image = Utils.getServerImagesUrl() + url;
            }
            Glide.with(NineGridLayout.this)
                    .load(image)
                    .placeholder(R.drawable.icon_placeholder)
                    .error(R.drawable.icon_placeholder)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .thumbnail(0.1f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        } else {
            Glide.with(NineGridLayout.this)
                    .load(url)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .thumbnail(0.1f)
                    .into(imageView);
        }

        int ivWidth;
        int ivHeight;

        // The size used is the square that refresh gave the tile, so normally w == h and the last
        // branch applies. With a total width of 306, that gives 153 by 153.
        int w = imageView.getWidth();
        int h = imageView.getHeight();
        int max = totalWidth / 2;
        if (h > w * MAX_W_H_RATIO) {//h:longImageHeight
            ivWidth = max;
            ivHeight = ivWidth * 5 / 3;
        } else if (h < w) {
            ivWidth = totalWidth * 2 / 3;
            ivHeight = ivWidth * 2 / 3;
        } else {
            ivWidth = max;
            ivHeight = h * ivWidth / w;
        }
        setOneImageLayoutParams(imageView, ivWidth, ivHeight);
        // Always false, so refresh adds the tile without going through layoutImageView.
        return false;
    }

    /**
     * Routes urls the same way as displayOneImage, but the last branch loads without a thumbnail.
     */
    protected void displayImage(final RatioImageView imageView, String url) {

        if (url.isEmpty()) {
            Glide.with(NineGridLayout.this).load(R.drawable.add_icon).into(imageView);
        } else if (url.contains("/photo/")) {
            String image = url;
            if (!url.contains(Utils.getServerHost())) {
                image = Utils.getServerImagesUrl() + url;
            }
            Glide.with(NineGridLayout.this)
                    .load(image)
                    .placeholder(R.drawable.icon_placeholder)
                    .error(R.drawable.icon_placeholder)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .thumbnail(0.1f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        } else {
            Glide.with(NineGridLayout.this)
                    .load(url)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .into(imageView);
        }
    }

    /**
     * 需要传递参数，自行添加
     *
     * @param position
     */
    protected void onClickImage(int position, String url, ArrayList<String> urlList) {
        // Only logs the position and url.
        Log.i(TAG, "===position:" + position + "===url:" + url);
    }
}
