/*
 * Shows a single-column wheel picker inside an AlertDialog and reports the chosen row index to an
 * OnButtonClickListener. One of the setDatas methods must run before the dialog is used: it fills
 * the wheel and registers this object as its change listener, so mFirstIndex follows the wheel.
 * The arrow buttons move the selection one row at a time. Confirm either reports the index or,
 * outside search mode, rejects row 0.
 */
package com.elbelor.util.wheel;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.hjq.toast.Toaster;
import com.elbelor.R;
import com.elbelor.util.Utils;
import com.elbelor.util.wheel.adapters.ArrayWheelAdapter;

public class OneWheelView implements OnWheelChangedListener, View.OnClickListener {
    private View mRootView;
    private WheelView mFirst;
    private Button mConfirm;
    private Button mCancel;
    private Context mContext;
    private int mFirstIndex;
    private ImageButton mIvUp;
    private ImageButton mIvDown;
    private String[] mFirstArr;
    private AlertDialog.Builder build;
    /**
     * When true, confirm accepts any row, including row 0.
     */
    private boolean mIsSearch=false;
    private TextView mTitle;

    /**
     * Created on the first openDialog call and reused after that, so cancel and confirm only work
     * once the dialog has been opened.
     */
    private AlertDialog dialog;
    OnButtonClickListener mButtonClick;
    public OneWheelView(Context context) {
        mContext = context;
        initLayout();
    }

    private void initLayout() {
        mRootView = View.inflate(Utils.getContext(), R.layout.one_wheel_view_item, null);
        mTitle = mRootView.findViewById(R.id.wheel_tv_title);
        mFirst = mRootView.findViewById(R.id.wheel_wv_first);
        mCancel = mRootView.findViewById(R.id.wheel_btn_cancel);
        mConfirm = mRootView.findViewById(R.id.wheel_btn_confirm);
        mIvUp = mRootView.findViewById(R.id.iv_arrow_up);
        mIvDown = mRootView.findViewById(R.id.iv_arrow_down);

        mCancel.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
        mIvUp.setOnClickListener(this);
        mIvDown.setOnClickListener(this);

    }

    public void setDatas(String title,int firstIndex, String[] datas) {
        setTitle(title);
        this.mFirstIndex = firstIndex;
        this.mFirstArr = datas;
        initWheelView();
        mFirst.setCurrentItem(mFirstIndex);

    }
    /**
     * Same as setDatas, but it also turns on search mode, and no method here turns it off again.
     */
    public void setDatasForSearch(String title,int firstIndex, String[] datas) {
        setTitle(title);
        this.mFirstIndex = firstIndex;
        this.mFirstArr = datas;
        this.mIsSearch=true;
        initWheelView();
        mFirst.setCurrentItem(mFirstIndex);

    }

    /**
     * Unlike the other overloads, this one leaves mFirstIndex unchanged and only moves the wheel
     * to row 0.
     */
    public void setDatas(String title,String[] first) {
        setTitle(title);
        this.mFirstArr = first;
        initWheelView();
        mFirst.setCurrentItem(0);
    }

    private void initWheelView() {
        mFirst.addChangingListener(this);
        mFirst.setVisibleItems(3);//number of rows shown at once
        mFirst.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mFirstArr));

    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Only the wheel this class built updates the stored index.
        if (wheel == mFirst) {
            mFirstIndex = newValue;
        }
    }
    public void openDialog(){

        if (build==null){
            build = new AlertDialog.Builder(mContext);
        }
        if (dialog==null){
            dialog = build.create();
        }
        // The same root view is attached to the dialog again each time it opens.
        dialog.setView(mRootView);
        dialog.show();

    }



    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.wheel_btn_cancel) {
            dialog.dismiss();
        } else if (id == R.id.wheel_btn_confirm) {
            Clickconfirm();
        } else if (id == R.id.iv_arrow_down) {
            // Stops at the last row. For example, with 5 items, index 4 returns without moving the
            // wheel. This line reads mFirstArr, so setDatas must have run first.
            if (mFirstIndex == mFirstArr.length-1) {
                return;
            }
            this.mFirstIndex += 1;
            mFirst.setCurrentItem(mFirstIndex);
        } else if (id == R.id.iv_arrow_up) {
            if (mFirstIndex == 0 ) {
                return;
            }
            this.mFirstIndex -= 1;
            mFirst.setCurrentItem(mFirstIndex);
        }
    }



    public interface OnButtonClickListener {

        void onConfirm(int first);


    }

    public void setOnButtonClickListener(OnButtonClickListener clickListener) {
        this.mButtonClick = clickListener;
    }
    private void Clickconfirm(){
        if (mIsSearch){
            if (mButtonClick!=null){
                mButtonClick.onConfirm(mFirstIndex);
            }
            // Search mode reports any index, even 0, and closes the dialog.
            dialog.dismiss();
        } else {
            // outside search mode the first item is not a valid choice
            if(mFirstIndex==0){
                // Row 0 shows a toast and leaves the dialog open, so the user must pick another
                // row.
                Toaster.show(R.string.select_valid_value);
            } else {
                if (mButtonClick!=null){
                    mButtonClick.onConfirm(mFirstIndex);
                }
                dialog.dismiss();
            }
        }
    }


    public void setTitle(String title) {
       mTitle.setText(title);
    }
}
