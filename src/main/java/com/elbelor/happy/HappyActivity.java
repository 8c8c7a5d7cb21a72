/*
 * Hosts the three-screen happiness flow. On creation it loads the user's saved base record from
 * HappyDAO, or makes an empty one, and starts a fresh value record; both are kept in static
 * fields. It then places three fragments in one container and shows only the YYXL one. The show
 * methods swap which fragment is visible and set the title and the custom action bar's back
 * button, so back from the score screen goes to the six-plate screen and back from there to the
 * YYXL screen. The close button ends the activity through ActivityManager.
 */
package com.elbelor.happy;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.elbelor.Const.ActivityManager;
import com.elbelor.R;
import com.elbelor.main.BaseActivity;
import com.elbelor.util.Utils;

public class HappyActivity extends BaseActivity {
	private ImageButton back_btn;
	private TextView titleView;

	/**
	 * Held statically and replaced on every onCreate: baseItem is the stored record for the
	 * current user or a blank one, and happyItem is always a new blank record for that user.
	 */
	public static HappyBaseItem baseItem;
	public static HappyValueItem happyItem;

	private YYXLFragment yyxlFragment;
	private SixPlateFragment plateFragment;
	private ScoreFragment scoreFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.happy_activity);

		// The back, title and close views come from the action bar's custom view, so that custom
		// view must already be set before this runs or these lookups fail.
		ActionBar bar = getSupportActionBar();
		back_btn = (ImageButton) bar.getCustomView().findViewById(
				R.id.left_btn1);
		titleView = (TextView) bar.getCustomView().findViewById(R.id.title);
		ImageButton closeBtn = (ImageButton) bar.getCustomView().findViewById(
				R.id.right_btn1);

		closeBtn.setBackground(getResources().getDrawable(R.drawable.icon_close));
		closeBtn.setVisibility(View.VISIBLE);
		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityManager.getInstance().finishActivity();
			}
		});

		initData();
		initHappay();
	}

	private void initData() {
		baseItem = HappyDAO.getInstance().getHappyBase(Utils.getUsername());
		if (baseItem == null) {
			baseItem = new HappyBaseItem();
			baseItem.username = Utils.getUsername();
		}
		happyItem = new HappyValueItem();
		happyItem.username = Utils.getUsername();
	}

	private void initHappay() {
		titleView.setText(getResources().getString(R.string.happy_yyxl_title));
		back_btn.setVisibility(View.GONE);

		// After a recreation the fragment manager restores the tagged fragments, so they are
		// looked up and reused instead of added again; if yyxl exists, the other two are taken to
		// exist as well.
		yyxlFragment = (YYXLFragment) getSupportFragmentManager().findFragmentByTag("yyxl");
		if (yyxlFragment != null) {
			plateFragment = (SixPlateFragment) getSupportFragmentManager().findFragmentByTag("plate");
			scoreFragment = (ScoreFragment) getSupportFragmentManager().findFragmentByTag("score");
			getSupportFragmentManager().beginTransaction()
					.hide(plateFragment).hide(scoreFragment).show(yyxlFragment)
					.commit();
			return;
		}

		yyxlFragment = new YYXLFragment();
		plateFragment = new SixPlateFragment();
		scoreFragment = new ScoreFragment();

		// All three fragments share one container and stay attached; switching screens only hides
		// and shows them, so each keeps its state.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.happy_fragment_container, scoreFragment, "score")
				.add(R.id.happy_fragment_container, plateFragment, "plate")
				.add(R.id.happy_fragment_container, yyxlFragment, "yyxl")
				.hide(plateFragment).hide(scoreFragment).show(yyxlFragment)
				.commit();
	}

	/**
	 * 显示大YYXL界
	 */
	public void showYyxlFragment() {
		titleView.setText(getResources().getString(R.string.happy_yyxl_title));
		back_btn.setVisibility(View.GONE);

		getSupportFragmentManager().beginTransaction().hide(plateFragment)
				.hide(scoreFragment).show(yyxlFragment).commit();
	}

	/**
	 * 显示六盘子界
	 */
	public void showSixFragment() {
		titleView.setText(getResources().getString(R.string.happy_six_plate));
		back_btn.setBackground(getResources().getDrawable(R.drawable.icon_back));
		back_btn.setVisibility(View.VISIBLE);
		// Back from the six-plate screen returns to the YYXL screen; the listener is replaced on
		// each call.
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showYyxlFragment();
			}
		});

		getSupportFragmentManager().beginTransaction().hide(yyxlFragment)
				.hide(scoreFragment).show(plateFragment).commit();
	}

	/**
	 * 显示幸福分值界
	 */
	public void showScoreFragment() {
		titleView
				.setText(getResources().getString(R.string.happy_score_title));
		back_btn.setBackground(getResources().getDrawable(R.drawable.icon_back));
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSixFragment();
			}
		});

		getSupportFragmentManager().beginTransaction().hide(yyxlFragment)
				.hide(plateFragment).show(scoreFragment).commit();
	}

}
