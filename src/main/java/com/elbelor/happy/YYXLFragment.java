/*
 * Lets the user set two percentages with seek bars and writes each change straight into the
 * meaning and efficiency fields of the shared HappyActivity.happyItem, showing the value as text
 * beside each bar. The inflated view is cached in the fragment, so widgets and listeners are set
 * up once and the same view is re-attached on later calls. The next button hands control back to
 * the hosting HappyActivity to show the following step.
 */
package com.elbelor.happy;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.elbelor.Const.Const;
import com.elbelor.R;

public class YYXLFragment extends Fragment{

	//声明变量
	private View mBaseView;
	private FragmentActivity mContext;
	private HappyActivity parentActivity;

	private TextView ratio_tv1,ratio_tv2,exit;
	private SeekBar seekBar1,seekBar2;
	private Button btn_next;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();

		// Inflates and wires the view only on the first call; later calls reuse it, so the bars
		// keep their positions.
		if (mBaseView==null) {
			mBaseView = inflater.inflate(R.layout.happy_yyxl_fragment, null);

			//文本框
			ratio_tv1 = mBaseView.findViewById(R.id.ratio_tv1);
			ratio_tv2 = mBaseView.findViewById(R.id.ratio_tv2);

			//拉条存值
			seekBar1 = mBaseView.findViewById(R.id.seekBar1);
			seekBar2 = mBaseView.findViewById(R.id.seekBar2);

			//下一步按钮
			btn_next = mBaseView.findViewById(R.id.btn_next);

			init();
		}


		// A cached view may still sit in its old container, and Android throws when a view that
		// already has a parent is added elsewhere, so it is detached first.
		ViewGroup parent = (ViewGroup) mBaseView.getParent();
		if (parent != null) {
			parent.removeView(mBaseView);
		}

		parentActivity = (HappyActivity) getActivity();

		return mBaseView;
	}

	private void init(){



		// Both stored values are read into locals before the listeners exist, because the
		// setProgress calls below fire onProgressChanged, which writes back into happyItem.
		String meaning = HappyActivity.happyItem.meaning;
		seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				ratio_tv1.setText(progress+"%");
				HappyActivity.happyItem.meaning = progress+"";
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});



		String efficiency = HappyActivity.happyItem.efficiency;


		seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				ratio_tv2.setText(progress+"%");
				HappyActivity.happyItem.efficiency = progress+"";
				System.out.println("----ratio_tv2-------progress:"+progress);

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});




		// Empty means no saved value, so the bar keeps its layout default; a non-empty value must
		// be an integer string or parseInt throws.
		if (!TextUtils.isEmpty(meaning)) {
			int p1 = Integer.parseInt(meaning);
			seekBar1.setProgress(p1);
			ratio_tv1.setText(p1+"%");
		}
		if (!TextUtils.isEmpty(efficiency)) {
			int p2 = Integer.parseInt(efficiency);
			seekBar2.setProgress(p2);
			ratio_tv2.setText(p2+"%");
		}

		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Returns silently while either Const field is empty; parentActivity is set in
				// onCreateView, which runs before any click can reach this listener.
				if (TextUtils.isEmpty(Const.meaning)) return;
				if (TextUtils.isEmpty(Const.efficiency)) return;
				parentActivity.showSixFragment();

			}
		});

	}




	@Override
	public void onStart() {
		super.onStart();

	}

}
