/*
 * A FrameLayout row that shows a key and a value, with an optional divider and arrow, configured
 * from the infoItem styleable attributes. The three-argument constructor copies those attributes
 * into fields. initView then inflates one of two layouts, chosen by the reg flag, and pushes the
 * fields into the child views through the public setters. Those setters keep each field and its
 * view in step after construction.
 */
package com.elbelor.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbelor.R;

/**
 * 信息条目视图
 */
public class InfoItemView extends FrameLayout
{
    TextView mTvKey;

    TextView mTvValue;

    ImageView mIvArrow;

    TextView mTvLine;
    
    private String mKey;

    private String mValue;

    private boolean mLine;

    private boolean mArrow;
    
    private boolean mReg;

    public InfoItemView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // attrs is null when the one-argument constructor is used, and the defaults below then
        // apply: line and arrow true, reg false.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.infoItem);

        mKey = typedArray.getString(R.styleable.infoItem_key);
        mValue = typedArray.getString(R.styleable.infoItem_value);
        mLine = typedArray.getBoolean(R.styleable.infoItem_line, true);
        mArrow = typedArray.getBoolean(R.styleable.infoItem_arrow, true);
        mReg = typedArray.getBoolean(R.styleable.infoItem_reg, false);
        // Recycled before initView because every value has already been copied into fields.
        typedArray.recycle();

        initView();
    }

    public InfoItemView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public InfoItemView(Context context)
    {
        this(context, null, 0);
    }

    private void initView()
    {
    	// Both layouts must contain tv_key, tv_value, tv_line and iv_arrow, or the setters below
    	// dereference null.
    	if(mReg){
    		inflate(getContext(), R.layout.main_view_item_info_reg, this);
    	}else{
    		inflate(getContext(), R.layout.main_view_item_info, this);
    	}
        mTvKey = (TextView) findViewById(R.id.tv_key);
        mTvValue = (TextView) findViewById(R.id.tv_value);
        
        mTvLine = (TextView) findViewById(R.id.tv_line);
        mIvArrow = (ImageView) findViewById(R.id.iv_arrow);
        
        // Goes through the setters rather than the fields so the initial state reaches the child
        // views.
        setKey(mKey);
        setValue(mValue);
        setLine(mLine);
        setArrow(mArrow);
    }

    /**
     * 设置项目名称
     */
    public void setKey(String key)
    {
    	mKey = key;
        mTvKey.setText(key);
    }
    
    /**
     * 获取项目名称
     */
    public String getKey()
    {
        return mKey;
    }

    /**
     * 设置项目值
     */
    public void setValue(String value)
    {
    	mValue = value;
        mTvValue.setText(value);
    }
    
    /**
     * 获取项目值
     */
    public String getValue()
    {
        return mValue;
    }

    /**
     * 设置是否显示下划线
     */
    public void setLine(boolean hasLine)
    {
    	mLine = hasLine;
        // GONE removes the divider's space from the layout.
        mTvLine.setVisibility(hasLine ? View.VISIBLE : View.GONE);
    }
    
    /**
     * 设置是否显示箭头
     */
    public void setArrow(boolean hasArrow)
    {
    	mArrow = hasArrow;
    	// INVISIBLE hides the arrow but keeps its space, unlike the divider, which is GONE.
    	mIvArrow.setVisibility(hasArrow ? View.VISIBLE : View.INVISIBLE);
    }
}
