/*
 * Shows a three-wheel picker for province, city and district inside an AlertDialog, filled from
 * AreaCodeDAO. Each wheel holds a placeholder label at index 0, so wheel index i stands for list
 * element i - 1. Moving the province wheel reloads the cities, which in turn reload the districts,
 * and onChanged keeps the chosen names and district id up to date. An optional comma-separated
 * limit list narrows which provinces, cities and districts appear. Confirm checks the selection,
 * passes names and an id to OnButtonClickListener, then dismisses; openDialog must run before
 * close.
 */
package com.elbelor.util.wheel.impl;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.hjq.toast.Toaster;
import com.elbelor.R;
import com.elbelor.basic.dao.AreaCodeDAO;
import com.elbelor.basic.model.Area;
import com.elbelor.util.wheel.OnWheelChangedListener;
import com.elbelor.util.wheel.WheelView;
import com.elbelor.util.wheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;

/**
 *@description 三级联动 地区选择控件
 */
public class NativeChoice implements OnWheelChangedListener, View.OnClickListener {
	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;
	protected ArrayList<Area> mProvinceData;
	private String mCurProvince;
	private String mCurCity;
	private String mCurArea;
	/**
	 * Id of the current district, set from onChanged or from the first district each time the
	 * district list reloads.
	 */
	private int mId;

	protected ArrayList<Area> mCityData;
	private ArrayList<Area> mAreaData;
	private Button mCancel;

	private Button mConfirm;

	private View mWheelView;

	private Context ctx;

	AlertDialog.Builder build;

	AlertDialog dialog;

	private OnButtonClickListener l;

	/**
	 * Code (sid) of the province whose cities are loaded, set in updateCities and used as the
	 * result id for a province-only pick.
	 */
	private int pid;

	/**
	 * Code (sid) of the city whose districts are loaded, set in updateAreas and turned into an id
	 * on a city-only confirm.
	 */
	private int mid;

	protected String mCurrentZipCode = "";

	/**
	 * Receives the province, city and district names and an id on confirm; which id is passed
	 * depends on isCity.
	 */
	public interface OnButtonClickListener {
		
		void OnButtonClick(String province, String city, String area, int id);
		
	}
	
	/**
	 * "zh" shows Chinese province names, while any other value uses area_en for provinces and the
	 * English placeholder; city and district labels are always Chinese.
	 */
	private String mLanguage = "zh"; //显示语言
	
	/**
	 * @param ctx
	 * @param areaId 
	 * @param language 显示语言
	 */
	public NativeChoice(Context ctx, int areaId, String language)
	{
		this.ctx = ctx;
		initDao();
		mLanguage = language;
		initView();
		setCurruntItem(areaId);
	}
	
	/**
	 * 只传一个参数
	 * 
	 * @param ctx
	 *            上下文环境
	 */
	public NativeChoice(Context ctx) {

		this.ctx = ctx;
		initDao();
		initView();
	}

	/**
	 * 传两个参数
	 * 
	 * @param ctx
	 *            上下文环境
	 * 
	 * @param areaId
	 *            地区id
	 */
	public NativeChoice(Context ctx, int areaId) {

		this.ctx = ctx;
		initDao();
		initView();
		setCurruntItem(areaId);

	}
	
    /**
     * When true, confirm accepts a pick that stops at province or city. It is assigned after
     * initView because only onClick reads it.
     */
    private boolean isCity = false;

	/**
	 * 传4个参数
	 * 
	 * @param ctx
	 *            上下文环境
	 * 
	 * @param areaId
	 *            地区id
	 * 
	 * @param limitArea
	 *            限定的地区id，逗号分隔
	 * 
	 * @param isCity
	 *           只精准到市
	 */
	public NativeChoice(Context ctx, int areaId, String limitArea, boolean isCity) {

		this.ctx = ctx;
		initDao();
		// Must follow initDao, which it uses, and precede initView, because getProvinceData loads
		// all provinces only while mProvinceData is still null.
		setLimitArea(limitArea);
		initView();
		setCurruntItem(areaId);
		this.isCity = isCity;
	}
	
	/**
	 * 传3个参数
	 * 
	 * @param ctx
	 *            上下文环境
	 * 
	 * @param areaId
	 *            地区id
	 * 
	 * @param isCity
	 *           只精准到市
	 */
	public NativeChoice(Context ctx, int areaId, boolean isCity) {

		this.ctx = ctx;
		initDao();
		initView();
		setCurruntItem(areaId);
		this.isCity = isCity;
	}

	public void setTitle(String title) {

		// mTitle is bound in initView, which every constructor runs.
		mTitle.setText(title);
	}

	/**
	 * Decides the area's level from its codes: pid and mid both 0 means a province whose code is
	 * sid; only mid 0 means a city; all three nonzero means a district. An id of 0 resets every
	 * wheel to its placeholder.
	 */
	private void setCurruntItem(int areaId) {

		if (areaId == 0) {
			mViewProvince.setCurrentItem(0);
			mViewCity.setCurrentItem(0);
			mViewDistrict.setCurrentItem(0);
			return;
		}
		Area area = mAreaCodeDAO.queryAreaById(areaId);

		int pid = area.pid;
		int mid = area.mid;
		int sid = area.sid;

		if (pid == 0 && mid == 0 && sid != 0) {
			// The province wheel is moved to the position of the province code in mProvinceData,
			// after the placeholder at 0.
			mViewProvince.setCurrentItem(getProvinceIndex(sid));
			mViewCity.setCurrentItem(0);
			mViewDistrict.setCurrentItem(0);
		}

		if (pid != 0 && mid == 0 && sid != 0) {
			mViewProvince.setCurrentItem(getProvinceIndex(pid));
			// Starts at 1 to skip the placeholder; a match at list position 2 gives wheel index 3,
			// and no match leaves size + 1. Cities are matched here by Chinese name.
			int index = 1;			
			for(Area iter: mCityData){
				if (iter.area_zh.equals(area.area_zh)) {
					break;
				}
				index++;
			}
			
			mViewCity.setCurrentItem(index);
			mViewDistrict.setCurrentItem(0);
		}

		// The searches here read mCityData and mAreaData, so they depend on those lists having
		// been reloaded for the province and city just selected.
		if (pid != 0 && mid != 0 && sid != 0) {
			mViewProvince.setCurrentItem(getProvinceIndex(pid));
			int index = 1;
			for(Area iter: mCityData){
				if (iter.sid == mid) {
					break;
				}
				index++;
			}

			mViewCity.setCurrentItem(index);

			int index1 = 1;
			for(Area iter: mAreaData){
				if (iter.sid == sid) {
					break;
				}
				index1++;
			}

			mViewDistrict.setCurrentItem(index1);

		}
	}

	
	/**
	 * Returns list position plus one, to allow for the placeholder, so a code at position 4 gives
	 * 5; an unknown code gives 0, the placeholder.
	 */
	private int getProvinceIndex(int code) {
		for (int i = 0; i < mProvinceData.size(); i++) {
			if (mProvinceData.get(i).sid == code) {
				return i + 1;
			}
		}
		return 0;
	}

	private AreaCodeDAO mAreaCodeDAO;
	private void initDao() {
		// close drops this reference and openDialog takes the singleton again.
		mAreaCodeDAO = AreaCodeDAO.getInstance();
	}

	private ImageButton mIvUp1;
	private ImageButton mIvDown1;
	private ImageButton mIvUp2;
	private ImageButton mIvDown2;
	private ImageButton mIvUp3;
	private ImageButton mIvDown3;
	private TextView mTitle;

	/**
	 * setUpData fills the wheels before initData registers the listeners, so the first fill does
	 * not pass through onChanged.
	 */
	private void initView() {
		mWheelView = View.inflate(ctx, R.layout.item_native_choice, null);
		mTitle = (TextView) mWheelView.findViewById(R.id.wheel_tv_title);
		mViewProvince = (WheelView) mWheelView.findViewById(R.id.wv_province);
		mViewCity = (WheelView) mWheelView.findViewById(R.id.wv_city);
		mViewDistrict = (WheelView) mWheelView.findViewById(R.id.wv_district);
		mCancel = (Button) mWheelView.findViewById(R.id.wheel_btn_cancel);
		mConfirm = (Button) mWheelView.findViewById(R.id.wheel_btn_confirm);

		mIvUp1 = (ImageButton) mWheelView.findViewById(R.id.iv_arrow_up1);
		mIvDown1 = (ImageButton) mWheelView.findViewById(R.id.iv_arrow_down1);
		mIvUp2 = (ImageButton) mWheelView.findViewById(R.id.iv_arrow_up2);
		mIvDown2 = (ImageButton) mWheelView.findViewById(R.id.iv_arrow_down2);
		mIvUp3 = (ImageButton) mWheelView.findViewById(R.id.iv_arrow_up3);
		mIvDown3 = (ImageButton) mWheelView.findViewById(R.id.iv_arrow_down3);
		
		setUpData();
		initData();
	}

	private void initData() {

		mViewProvince.addChangingListener(this);
		mViewCity.addChangingListener(this);
		mViewDistrict.addChangingListener(this);

		mIvUp1.setOnClickListener(this);
		mIvDown1.setOnClickListener(this);
		mIvUp2.setOnClickListener(this);
		mIvDown2.setOnClickListener(this);
		mIvUp3.setOnClickListener(this);
		mIvDown3.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		mConfirm.setOnClickListener(this);

	}

	private void setUpData() {
		mViewProvince.setVisibleItems(3);
		mViewCity.setVisibleItems(3);
		mViewDistrict.setVisibleItems(3);

		getProvinceData();
		// getProvinceData already ends with updateCities, which ends with updateAreas, so these
		// two calls load the same lists a second time.
		updateCities();
		updateAreas();
	}

	private void getProvinceData() {

		// A list built by setLimitArea is kept; otherwise every province is loaded.
		if (mProvinceData == null) {
			mProvinceData = mAreaCodeDAO.queryArea();
		}
		// One extra slot for the placeholder; an empty list leaves only the placeholder.
		String[] areas = new String[mProvinceData.size() + 1];
		if (mLanguage.equals("zh")) {
			areas[0] = "请选择";
		} else {
			areas[0] = "select please";			
		}

		for (int i = 1; i < areas.length; i++) {
			if (mLanguage.equals("zh")) {
				areas[i] = mProvinceData.get(i - 1).area_zh;
			} else {
				areas[i] = mProvinceData.get(i - 1).area_en;
			}
		}
		ArrayWheelAdapter<String> provinceAdapter = new ArrayWheelAdapter<String>(
				ctx, areas);
		mViewProvince.setViewAdapter(provinceAdapter);

		// The wheel index is used here directly as a list index, before the reset below, so at
		// index 0 this takes the first province's name; an empty list makes get(0) throw.
		if (mLanguage.equals("zh")) {
			mCurProvince = mProvinceData.get(mViewProvince.getCurrentItem()).area_zh;
		} else {
			mCurProvince = mProvinceData.get(mViewProvince.getCurrentItem()).area_en;			
		}
		mViewProvince.setCurrentItem(0);
		updateCities();
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		try {
			if (wheel == mViewProvince) {

				if (newValue != 0) {
					if (mLanguage.equals("zh")) {
						mCurProvince = mProvinceData.get(newValue - 1).area_zh;
					} else {
						mCurProvince = mProvinceData.get(newValue - 1).area_en;
					}
				}
				updateCities();
			} else if (wheel == mViewCity) {
				if (newValue != 0) {
					mCurCity = mCityData.get(newValue - 1).area_zh;
				}
				updateAreas();

			} else if (wheel == mViewDistrict) {

				if (newValue != 0) {
					Area area = mAreaData.get(newValue - 1);
					mId = area.id;
					mCurArea = area.area_zh;
				}
				
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Null means no limit; setLimitArea fills it with one Area per id in the limit string.
	 */
	private ArrayList<Area> AreaLimitArr = null;

	private void updateAreas() {
		int pCurrent = mViewCity.getCurrentItem();
		Area mySelectCity;

		// The placeholder index maps to the first city, the same as index 1, so districts are
		// always loaded for some city; an empty mCityData makes get(0) throw.
		if (pCurrent == 0) {
			mySelectCity = mCityData.get(0);
		} else {
			mySelectCity = mCityData.get(pCurrent - 1);
		}

		int pid = mySelectCity.pid;
		mid = mySelectCity.sid;

		if (AreaLimitArr == null) {
			mAreaData = mAreaCodeDAO.queryArea(pid, mid);
		} else {
			mAreaData = new ArrayList<Area>();

			// A province entry matching the current province, or a city entry matching the current
			// province and city, loads the full district list. A district entry under the current
			// city adds only that district, skipping duplicates.
			for (Area iter : AreaLimitArr) {

				if (iter.pid == 0) {
					if (iter.mid == 0) {
						if (iter.sid == pid) {
							mAreaData = mAreaCodeDAO.queryArea(pid, mid);
						}
					}
					continue;
				}

				if (iter.mid == 0) {
					if (iter.pid == pid && iter.sid == mid) {
						mAreaData = mAreaCodeDAO.queryArea(pid, mid);
					}
					continue;

				}

				if (iter.pid == pid) {
					if (iter.mid == mid) {

						ArrayList<Area> tmpArr = mAreaCodeDAO
								.queryLimitedArea("" + pid, "" + mid, ""
										+ iter.sid);
						mAreaData.addAll(getNewAreaArr(mAreaData, tmpArr));
					}

				}

			}

		}

		String[] areas = new String[mAreaData.size() + 1];

		areas[0] = "请选择";

		for (int i = 1; i < areas.length; i++) {
			Area area = mAreaData.get(i - 1);

			// A null element is shown as an empty label rather than failing.
			if (area == null) {
				areas[i] = "";
			} else {
				areas[i] = area.area_zh;
			}

		}
		ArrayWheelAdapter<String> areaAdapter = new ArrayWheelAdapter<String>(
				ctx, areas);
		mViewDistrict.setViewAdapter(areaAdapter);

		mViewDistrict.setCurrentItem(0);

		// After the reset to index 0, element 0 is the first district, not the placeholder, so mId
		// and mCurArea name that district until the user picks one.
		if (!mAreaData.isEmpty()) {
			Area area = mAreaData.get(mViewDistrict.getCurrentItem());

			mId = area.id;
			mCurArea = area.area_zh;
		}
	}

	/**
	 * 返回newArr中尚未包含在oldArr里的地区
	 */
	private ArrayList<Area> getNewAreaArr(ArrayList<Area> oldArr,
			ArrayList<Area> newArr) {

		// Areas are compared by their pid, mid and sid codes, and needPush true marks a duplicate.
		// Example: old holds (1,2,3), new holds (1,2,3) and (1,2,4); only (1,2,4) is returned.
		ArrayList<Area> limitArr = new ArrayList<Area>();
		for (Area iter : newArr) {
			boolean needPush = false;
			for (Area iter1 : oldArr) {
				if (iter.pid == iter1.pid && iter.mid == iter1.mid
						&& iter.sid == iter1.sid) {
					needPush = true;
				}
			}

			if (needPush == false) {
				limitArr.add(iter);
			}

		}

		return limitArr;
	}

	/**
	 * Mirrors updateAreas one level up: resolves the province, builds mCityData (limited or full),
	 * rebuilds the city wheel, then reloads districts.
	 */
	private void updateCities() {

		int pCurrent = mViewProvince.getCurrentItem();
		Area mySelectProvice;

		if (pCurrent == 0) {
			mySelectProvice = mProvinceData.get(0);
		} else {

			mySelectProvice = mProvinceData.get(pCurrent - 1);
		}

		pid = mySelectProvice.sid;

		if (AreaLimitArr == null) {
			mCityData = mAreaCodeDAO.queryArea(pid);
		} else {
			mCityData = new ArrayList<Area>();

			for (Area iter : AreaLimitArr) {
				if (iter.pid == 0) {
					if (iter.mid == 0) {
						if (iter.sid == pid) {
							mCityData = mAreaCodeDAO.queryArea(pid);
						}
					}
					continue;
				}

				// A city entry adds its own city by sid, and a district entry (else branch) adds
				// its parent city through iter.mid.
				if (iter.mid == 0) {
					if (iter.pid == pid) {
						ArrayList<Area> tmpArr = mAreaCodeDAO.queryLimitedCity(
								"" + pid, "" + iter.sid);
						mCityData.addAll(getNewAreaArr(mCityData, tmpArr));
					}
					continue;
				} else {

					if (iter.pid == pid) {
						ArrayList<Area> tmpArr = mAreaCodeDAO.queryLimitedCity(
								"" + pid, "" + iter.mid);
						mCityData.addAll(getNewAreaArr(mCityData, tmpArr));
					}

				}

			}

		}

		String[] areas = new String[mCityData.size() + 1];

		areas[0] = "请选择";
		for (int i = 1; i < areas.length; i++) {
			areas[i] = mCityData.get(i - 1).area_zh;
		}
		ArrayWheelAdapter<String> cityAdapter = new ArrayWheelAdapter<String>(
				ctx, areas);
		mViewCity.setViewAdapter(cityAdapter);
		mViewCity.setCurrentItem(0);

		// Like the district case, this reads element 0 after the reset, so mCurCity starts as the
		// first city's name.
		mCurCity = mCityData.get(mViewCity.getCurrentItem()).area_zh;

		updateAreas();
	}

	public void openDialog() {
		// A view can have only one parent, so the panel is detached from any earlier dialog before
		// being set on a new one.
		ViewParent vp = mWheelView.getParent();
		if (vp != null && vp instanceof ViewGroup) {
			ViewGroup viewgroup = (ViewGroup) vp;
			viewgroup.removeView(mWheelView);
		}

		// Restores the DAO that close cleared, since the wheels query it again.
		if (mAreaCodeDAO == null) {
			initDao();
		}

		build = new AlertDialog.Builder(ctx);
		dialog = build.create();
		dialog.setView(mWheelView);
		dialog.show();
	}

	public void setOnButtonClickListener(OnButtonClickListener l) {
		this.l = l;
	}

	@Override
	public void onClick(View v) {
		// Confirm needs a listener set through setOnButtonClickListener, and it always requires a
		// province.
		int id = v.getId();
		if (id == R.id.wheel_btn_cancel) {
			close();
		} else if (id == R.id.wheel_btn_confirm) {

			if (mViewProvince.getCurrentItem() == 0) {
				Toaster.show(com.elbelor.R.string.job_select_a_valid_province);
				return;
			}
			
			// With isCity, a province-only pick returns the province code pid, a city-only pick
			// returns the id looked up for mid, and a full pick returns mId; cleared names are
			// sent as empty strings.
			if (isCity) {
				int cityId = 0;
				
				if (mViewCity.getCurrentItem() == 0) {
					cityId = pid;
					mCurCity = "";
					mCurArea = "";
				}
				
				if (mViewCity.getCurrentItem() != 0 && mViewDistrict.getCurrentItem() == 0) {
					cityId = AreaCodeDAO.getInstance().getId(mid);
					mCurArea = "";
				}
				
				
				if (mViewCity.getCurrentItem() != 0 && mViewDistrict.getCurrentItem() != 0) {
					cityId = mId;
					
				}
				
				l.OnButtonClick(mCurProvince, mCurCity, mCurArea, cityId);
				
			} else {
				
				// Without isCity, all three wheels must be past their placeholders.
				if (mViewCity.getCurrentItem() == 0) {
					Toaster.show(com.elbelor.R.string.job_select_a_valid_city);
					return;
				}
				if (mViewDistrict.getCurrentItem() == 0) {
					Toaster.show(com.elbelor.R.string.job_select_a_valid_county_or_district);
					return;
				}
			
				l.OnButtonClick(mCurProvince, mCurCity, mCurArea, mId);
			}
				
			close();
		} else if (id == R.id.iv_arrow_up1) {
			int i = mViewProvince.getCurrentItem();
			if (i == 0) {
				return;
			}
			i--;
			mViewProvince.setCurrentItem(i);
		} else if (id == R.id.iv_arrow_down1) {
			int i = mViewProvince.getCurrentItem();
			// The last wheel index equals the list size because of the placeholder; with 34
			// provinces, valid indices run from 0 to 34.
			if (i == mProvinceData.size()) {
				return;
			}
			i++;
			mViewProvince.setCurrentItem(i);
		} else if (id == R.id.iv_arrow_up2) {
			int i = mViewCity.getCurrentItem();
			if (i == 0) {
				return;
			}
			i--;
			mViewCity.setCurrentItem(i);
		} else if (id == R.id.iv_arrow_down2) {
			int i = mViewCity.getCurrentItem();
			if (i == mCityData.size()) {
				return;
			}
			i++;
			mViewCity.setCurrentItem(i);
		} else if (id == R.id.iv_arrow_up3) {
			int i = mViewDistrict.getCurrentItem();
			if (i == 0) {
				return;
			}
			i--;
			mViewDistrict.setCurrentItem(i);
		} else if (id == R.id.iv_arrow_down3) {
			int i = mViewDistrict.getCurrentItem();
			// The arrow buttons move a wheel by one step and stop at 0 or at the list size.
			if (i == mAreaData.size()) {
				return;
			}
			i++;
			mViewDistrict.setCurrentItem(i);
		}
	}

	private void close() {
		// After close the DAO is gone until openDialog runs again; close also needs
		// openDialog to have run so dialog is set.
		if (mAreaCodeDAO != null)
			mAreaCodeDAO = null;
		dialog.dismiss();
		
	}

	/**
	 * Parses comma-separated ids, so a non-numeric entry makes parseInt throw. A province entry
	 * adds that province; a city or district entry adds its parent province through pid. An entry
	 * with pid 0 and a nonzero mid adds nothing, and repeats are skipped.
	 */
	public void setLimitArea(String limitStr) {

		mProvinceData = new ArrayList<Area>();

		String[] limitArr = limitStr.split(",");

		AreaLimitArr = new ArrayList<Area>();

		for (String iter : limitArr) {

			Area limitCity = mAreaCodeDAO
					.queryAreaById(Integer.parseInt(iter));
			AreaLimitArr.add(limitCity);

			if (limitCity.pid == 0) {
				if (limitCity.mid == 0) { // single province

					ArrayList<Area> tmpArr = mAreaCodeDAO
							.queryLimitedProvince(limitCity.sid + "");

					mProvinceData.addAll(getNewAreaArr(mProvinceData, tmpArr));

				}

			} else {

				ArrayList<Area> tmpArr = mAreaCodeDAO
						.queryLimitedProvince(limitCity.pid + "");
				mProvinceData.addAll(getNewAreaArr(mProvinceData, tmpArr));

			}

		}

	}

}
