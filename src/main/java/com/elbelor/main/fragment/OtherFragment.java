/*
 * Builds a settings-style menu screen and carries out each entry's action. The action bar and rows
 * are set up when the view is created, and one click handler dispatches by view id to a dialog or
 * an activity. Changing the password takes two dialog rounds: the shared isCheck flag marks which
 * round is active, checkPwd works off the main thread, and the final result comes back as an
 * EventBus event. Switching country toggles the stored value between "China" and "Overseas",
 * clears the login state, returns to the login screen and then relaunches the app and kills its
 * process after chained delays.
 */
package com.elbelor.main.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.hjq.toast.Toaster;
import com.elbelor.Const.Const;
import com.elbelor.R;
import com.elbelor.TikTok.list.TiktokListActivity;
import com.elbelor.bljson.BlJSON;
import com.elbelor.ebook.BookListActivity;
import com.elbelor.main.LoginActivity;
import com.elbelor.main.other.BlRuleActivity;
import com.elbelor.main.other.BlWebViewActivity;
import com.elbelor.thread.ThreadManager;
import com.elbelor.user.UserDAO;
import com.elbelor.user.UserManager;
import com.elbelor.util.Event;
import com.elbelor.util.dialog.NiftyDialogBuilder;
import com.elbelor.util.ToastUtil;
import com.elbelor.util.Utils;
import com.elbelor.util.dialog.Effectstype;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OtherFragment extends BaseFragment implements View.OnClickListener {
	private final String TAG = "OtherFragment";
	/**
	 * Clickable menu rows; each one uses this fragment as its click listener, and onClick tells
	 * them apart by id.
	 */
	public LinearLayout ll_principle, ll_card, ll_map, ll_tiktok, ll_ebook, ll_change_pw, ll_clear_cache, ll_exit, ll_switch_country;
	private TextView tv_version, tv_current_country, tv_country_value;
	/**
	 * True while the dialog asks for the current password and false while it asks for the new one;
	 * the confirm button reads it when pressed.
	 */
	private boolean isCheck;
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		EventBus.getDefault().register(this);
		View view = inflater.inflate(R.layout.main_other_fragment, container,
				false);

		initActionBarView();
		initView(view);

		return view;
	}

	private void initActionBarView() {
		AppCompatActivity activity = (AppCompatActivity) getActivity();
		ActionBar bar = activity.getSupportActionBar();
		bar.show();

		TextView ActionbarTitle = (TextView) bar.getCustomView().findViewById(
				R.id.title);
		ActionbarTitle.setText(getResources()
				.getString(R.string.main_frag_other));

		ImageButton btnBack = (ImageButton) bar.getCustomView().findViewById(
				R.id.left_btn1);
		btnBack.setVisibility(View.GONE);

		ImageButton btnContact = (ImageButton) bar.getCustomView()
				.findViewById(R.id.right_btn1);
		btnContact.setVisibility(View.GONE);
	}

	private void initView(final View view) {
		ll_principle = (LinearLayout) view.findViewById(R.id.ll_principle);
		ll_card = (LinearLayout) view.findViewById(R.id.ll_card);
		ll_map = (LinearLayout) view.findViewById(R.id.ll_map);
		ll_map.setVisibility(View.GONE);

		ll_tiktok = (LinearLayout) view.findViewById(R.id.ll_tiktok);
		ll_tiktok.setVisibility(View.VISIBLE);

		ll_ebook = (LinearLayout) view.findViewById(R.id.ll_ebook);
		ll_ebook.setVisibility(View.GONE);

		ll_change_pw = (LinearLayout) view.findViewById(R.id.ll_change_pw);
		ll_clear_cache = (LinearLayout) view.findViewById(R.id.ll_clear_cache);
		ll_exit = (LinearLayout) view.findViewById(R.id.ll_exit);
		ll_switch_country = (LinearLayout) view.findViewById(R.id.ll_switch_country);

		// Show country switch button only for users with roleid 10
		if (UserDAO.getInstance().getUserByUsername(Utils.getUsername()).roleid == 10) {
			ll_switch_country.setVisibility(View.VISIBLE);
		} else {
			ll_switch_country.setVisibility(View.GONE);
		}

		ll_principle.setOnClickListener(this);
		ll_card.setOnClickListener(this);
		ll_map.setOnClickListener(this);
		ll_tiktok.setOnClickListener(this);
		ll_ebook.setOnClickListener(this);
		ll_change_pw.setOnClickListener(this);
		ll_clear_cache.setOnClickListener(this);
		ll_exit.setOnClickListener(this);
		ll_switch_country.setOnClickListener(this);
		
		tv_version = (TextView) view.findViewById(R.id.tv_version);
		tv_current_country = (TextView) view.findViewById(R.id.tv_current_country);
		tv_country_value = (TextView) view.findViewById(R.id.tv_country_value);
		
		// Update current country display
		updateCountryDisplay();
		
		// Any exception while reading the package info is swallowed, which leaves tv_version with
		// its layout text.
		try {
			PackageInfo packageInfo = getActivity()
					.getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0);
			// Add build date
			String buildDate = "2026-06-03";
			String versionText = "v" + packageInfo.versionName + " (" + buildDate + ")";
			tv_version.setText(versionText);
		} catch (Exception e) {

		}
	}

	/**
	 * Dispatches on the clicked view's id; the map row only logs, and it is hidden in initView
	 * anyway.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.ll_principle) {
			System.out.println("------------ll_principle------------");
			BlRuleActivity.open(getActivity(), Utils.getUsername());
		} else if (id == R.id.ll_card) {
			System.out.println("------------ll_card------------");
			BlWebViewActivity.open(getActivity(), Utils.getUsername());
		} else if (id == R.id.ll_map) {
			System.out.println("------------ll_map------------");
		} else if (id == R.id.ll_tiktok) {
			System.out.println("------------ll_tiktok------------");
			TiktokListActivity.startActivity(getActivity(), Utils.getUsername());
		} else if (id == R.id.ll_ebook) {
			System.out.println("------------ll_ebook------------");
			Intent bl_ebook = new Intent(getActivity(), BookListActivity.class);
			startActivity(bl_ebook);
		} else if (id == R.id.ll_change_pw) {
			System.out.println("------------ll_change_pw------------");
			showChangePwdDialog(getString(R.string.verify_password));
		} else if (id == R.id.ll_clear_cache) {
			System.out.println("------------ll_clear_cache------------");
			showClearCacheDialog();
		} else if (id == R.id.ll_exit) {
			System.out.println("------------ll_exit------------");
			showExitDialog();
		} else if (id == R.id.ll_switch_country) {
			System.out.println("------------ll_switch_country------------");
			showSwitchCountryDialog();
		}
	}

	/**
	 * Called first with the verify_password title. On confirm, checkPwd compares the input with
	 * the stored password and, on a match, calls this method again with the new_password title.
	 * The second confirm sends the new password to UserManager.
	 */
	private void showChangePwdDialog(String title) {

		final View dialogView = mActivity.getLayoutInflater().inflate(
				R.layout.dialog_change_password, null);

		final EditText edtText1 = (EditText) dialogView
				.findViewById(R.id.edtText1);
		edtText1.setHint(getText(R.string.please_enter_old_password));

		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
				.getInstance(mContext, true);

		edtText1.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// The round is picked by comparing the title with the new_password text, so a caller must
		// pass exactly that string to reach the change round.
		if (title.equals(getText(R.string.new_password))) {
			isCheck = false;
			edtText1.setHint(getText(R.string.please_enter_new_password));
		} else {
			isCheck = true;
		}

		dialogBuilder.withTitle(title).withTitleColor("#FFFFFF")
				.withDividerColor("#11000000")
				.withMessageColor("#FFFFFF")
				.withEffect(Effectstype.Slidetop).withDuration(300)
				.withDialogColor("#ff3E76D8")
				.setCustomView(dialogView, mContext)
				.withButton1Text(getText(R.string.cancel))
				.withButton2Text(getText(R.string.sure)).setButton1Click(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogBuilder.dismiss();
							}
						}).setButton2Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Empty input shows a toast and keeps the dialog open.
						if (!TextUtils.isEmpty(edtText1.getText())) {
							checkPwd(edtText1.getText().toString(), isCheck);
							dialogBuilder.dismiss();
						} else {
							Toaster.show(R.string.please_enter_password);
						}

					}
				});
		dialogBuilder.show();
	}

	/**
	 * Asks for confirmation; only the second button calls clear_cache.
	 */
	private void showClearCacheDialog() {
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
				.getInstance(mContext, true);

		dialogBuilder.withTitle(getString(R.string.sure_clear_cache))
				.withMessage(getString(R.string.clear_cache_info))
				.withTitleColor("#FFFFFF")
				.withDividerColor("#11000000")
				.withMessageColor("#FFFFFF")
				.withEffect(Effectstype.Slidetop)
				.withDuration(300)
				.withButton1Text(getText(R.string.cancel))
				.withButton2Text(getText(R.string.sure)).setButton1Click(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogBuilder.dismiss();
							}
						}).setButton2Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clear_cache();

						dialogBuilder.dismiss();
					}
				});
		dialogBuilder.show();
	}

	/**
	 * On confirm, starts LoginActivity, clears the stored login data through Utils and finishes
	 * the host activity.
	 */
	private void showExitDialog() {
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
				.getInstance(mContext, true);
		dialogBuilder.withTitle(getString(R.string.sure_logout))
				.withTitleColor("#FFFFFF")
				.withDividerColor("#11000000")
				.withMessageColor("#FFFFFF")
				.withEffect(Effectstype.Slidetop)
				.withDuration(300)
				.withButton1Text(getText(R.string.cancel))
				.withButton2Text(getText(R.string.sure)).setButton1Click(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogBuilder.dismiss();
							}
						}).setButton2Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// logout
						Intent intent = new Intent(getActivity(),
								LoginActivity.class);
						getActivity().startActivity(intent);

						Utils.setLogoutedData();

						dialogBuilder.dismiss();
						getActivity().finish();
					}
				});
		dialogBuilder.show();
	}

	/**
	 * A null or empty stored country counts as "China". The message shows the current name → the
	 * target name, using the same toggle rule as switchCountry.
	 */
	private void showSwitchCountryDialog() {
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
				.getInstance(mContext, true);
		String currentCountry = com.elbelor.util.Utils.getCountry();
		if (currentCountry == null || currentCountry.isEmpty()) {
			currentCountry = "China";
		}
		
		String newCountry;
		String currentCountryDisplay;
		// Any stored value other than "China" is shown as overseas.
		if ("China".equals(currentCountry)) {
			newCountry = getString(R.string.current_country_overseas);
			currentCountryDisplay = getString(R.string.current_country_china);
		} else {
			newCountry = getString(R.string.current_country_china);
			currentCountryDisplay = getString(R.string.current_country_overseas);
		}
		
		dialogBuilder.withTitle(getString(R.string.sure_switch_country))
				.withMessage(getString(R.string.switch_country_info) + "\n\n" + currentCountryDisplay + " → " + newCountry)
				.withTitleColor("#FFFFFF")
				.withDividerColor("#11000000")
				.withMessageColor("#FFFFFF")
				.withEffect(Effectstype.Slidetop)
				.withDuration(300)
				.withButton1Text(getText(R.string.cancel))
				.withButton2Text(getText(R.string.sure))
				.setButton1Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
					}
				})
				.setButton2Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switchCountry();
						dialogBuilder.dismiss();
					}
				});
		dialogBuilder.show();
	}

	/**
	 * Toggles the stored value: "China" becomes "Overseas", and any other value becomes "China".
	 * The value is read back twice only for logging. After a toast, a 500 ms delay runs logout and
	 * navigation, and 300 ms after that a restart is attempted, about 800 ms after confirmation in
	 * total.
	 */
	private void switchCountry() {
		// Toggle between China and Overseas
		String currentCountry = com.elbelor.util.Utils.getCountry();
		System.out.println("============switchCountry start============");
		System.out.println("currentCountry: [" + currentCountry + "]");

		// If currentCountry is empty, default to "China"
		if (currentCountry == null || currentCountry.trim().isEmpty()) {
			System.out.println("currentCountry was empty, set to default: China");
			currentCountry = "China";
		}

		String newCountry;
		if ("China".equals(currentCountry)) {
			newCountry = "Overseas";
		} else {
			newCountry = "China";
		}
		System.out.println("newCountry: [" + newCountry + "]");

		// Save country configuration
		com.elbelor.util.Utils.setCountry(newCountry);

		// Verify the value was saved correctly
		String savedCountry = com.elbelor.util.Utils.getCountry();
		System.out.println("savedCountry after set: [" + savedCountry + "]");

		// Wait briefly before checking the value again
		try {
			// Blocks the calling thread, here the main thread, for 100 ms before the second read.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Verify the value is still correct after delay
		String verifyCountry = com.elbelor.util.Utils.getCountry();
		System.out.println("verifyCountry after sleep: [" + verifyCountry + "]");
		System.out.println("============switchCountry end============");

		String newCountryDisplay = getString("China".equals(newCountry) ?
			R.string.current_country_china : R.string.current_country_overseas);

		// Show toast
		com.elbelor.util.ToastUtil.showShortToast(mContext,
			getString(R.string.country_switched) + ": " + newCountryDisplay);

		// After delay, logout and navigate to login page
		final android.app.Activity hostActivity = getActivity();
		new android.os.Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				System.out.println("============Starting logout and navigate to login============");
				String finalCountry = com.elbelor.util.Utils.getCountry();
				System.out.println("finalVerifyCountry before logout: [" + finalCountry + "]");

				// Clear login state, password and username
				com.elbelor.util.Utils.setIsLogined(false);
				com.elbelor.util.Utils.setPassword("");
				com.elbelor.util.Utils.setUsername("");

				// Failures in the XMPP logout or in closing the database are printed and do not
				// stop the navigation that follows.
				try {
					com.elbelor.xmpp.XmppConnection.getInstance().logoutXmpp();
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					com.elbelor.helper.DBHelper.getInstance().closeDB();
					System.out.println("DBHelper closed successfully");
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Navigate directly to login page
				System.out.println("Login state cleared (account preserved), navigating to LoginActivity");
				Intent intent = new Intent(hostActivity, LoginActivity.class);
				// NEW_TASK together with CLEAR_TASK makes LoginActivity the only activity in a
				// fresh task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				hostActivity.startActivity(intent);
				hostActivity.finish();

				// Schedule process restart after navigation
				new android.os.Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						restartApplication();
					}
				}, 300);
			}
		}, 500);
	}

	/**
	 * Does nothing if the fragment is already detached; in that case only the login screen from
	 * switchCountry remains.
	 */
	private void restartApplication() {
		if (getActivity() == null) return;
		
		System.out.println("============restartApplication start============");
		String countryBeforeRestart = com.elbelor.util.Utils.getCountry();
		System.out.println("countryBeforeRestart: [" + countryBeforeRestart + "]");
		
		// If the package has no launch intent, no activity is started and the process is not
		// killed.
		Intent intent = getActivity().getPackageManager().
				getLaunchIntentForPackage(getActivity().getPackageName());
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			getActivity().startActivity(intent);
			// Wait briefly before killing the process
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The launched activity is expected to come up in a new process, because this one is
			// killed and exited right after it is started.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}

	/**
	 * A null or empty stored value shows the China label; any other value except "China" shows the
	 * overseas label.
	 */
	private void updateCountryDisplay() {
		String currentCountry = com.elbelor.util.Utils.getCountry();
		System.out.println("------------updateCountryDisplay------------" + "currentCountry:" + currentCountry);

		if (currentCountry == null || currentCountry.isEmpty()) {
			currentCountry = "China";
		}

		if ("China".equals(currentCountry)) {
			tv_country_value.setText(getString(R.string.current_country_china));
		} else {
			tv_country_value.setText(getString(R.string.current_country_overseas));
		}
	}

	/**
	 * Runs on ThreadManager's long pool. In the check round, the input is compared with
	 * Utils.getPassword() and the result is handed back to the UI thread, which either opens the
	 * new-password dialog or shows an error toast. In the change round, the result arrives later
	 * as an OTHER_CHANGE_PASSWORD event.
	 */
	private void checkPwd(final String pwd, final boolean ischeck) {
		ThreadManager.getLongPool().execute(new Runnable() {
			@Override
			public void run() {
				if (ischeck) {
					final boolean result = pwd.equals(Utils.getPassword());
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (result) {
								showChangePwdDialog(getString(R.string.new_password));
							} else {
								Toaster.show(R.string.pasword_error);
							}
						}
					});
				} else {
					UserManager.getInstance().changePassword(pwd);
				}
			}
		});

	}

	/**
	 * Reads a boolean "result" from event.data as JSON. On success, it starts LoginActivity,
	 * clears the login data and finishes the host activity. A toast reports the outcome either
	 * way.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(Event event) {
		if (event.action.equals(Const.OTHER_CHANGE_PASSWORD)) {
			BlJSON json = new BlJSON(event.data);
			boolean isSuccess = json.getBoolean("result");
			String content;
			if (isSuccess) {
				content = getString(R.string.password_change_successful);
				startActivity(new Intent(getContext(), com.elbelor.main.LoginActivity.class));
				Utils.setLogoutedData();
				getActivity().finish();
			} else {
				content = getString(R.string.password_change_failed);
			}

			ToastUtil.showShortToast(mContext, content);
		}
	}

	/**
	 * The toast appears at once, before the background disk clearing has finished.
	 */
	private void clear_cache() {
		Glide.get(getActivity()).clearMemory();//可以在UI主线程中进行
		//clearDiskCache 这是必须在子线程中执行的
		new Thread(() -> Glide.get(getActivity()).clearDiskCache()).start();
		
		String content = getString(R.string.cache_cleared);
		ToastUtil.showLongToast(getActivity(), content);
	}
	
    /**
     * Paired with the register in onCreateView, so events stop reaching this fragment once its
     * view is gone.
     */
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
		EventBus.getDefault().unregister(this);
    }
}
