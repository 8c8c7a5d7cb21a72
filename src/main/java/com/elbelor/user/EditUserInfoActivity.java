/*
 * Shows the signed-in user's profile as a list of labelled rows and lets the user edit it in
 * place. onCreate builds the action bar and rows, then loads the current User and UserInfo from
 * UserDAO and shows each stored code as the label at that index in the matching option array.
 * Tapping a row opens a picker for that field: the shared wheel dialog, a birthday or area
 * chooser, a text-input dialog, or FunctionActivity for the profession. Each confirmation writes
 * straight into the in-memory user or userInfo objects, so nothing is stored until the save button
 * persists both records locally, uploads them and finishes. The back button discards edits simply
 * by never saving them.
 */
package com.elbelor.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.hjq.language.MultiLanguages;
import com.hjq.toast.Toaster;
import com.elbelor.Const.ActivityManager;
import com.elbelor.R;
import com.elbelor.basic.FunctionActivity;
import com.elbelor.basic.dao.AreaCodeDAO;
import com.elbelor.basic.dao.CarDAO;
import com.elbelor.basic.dao.CharacterDAO;
import com.elbelor.basic.dao.ConstellationDAO;
import com.elbelor.basic.dao.CountryDAO;
import com.elbelor.basic.dao.DrinkDAO;
import com.elbelor.basic.dao.EducationDAO;
import com.elbelor.basic.dao.FunctionDAO;
import com.elbelor.basic.dao.HaveChildrenDAO;
import com.elbelor.basic.dao.HouseDAO;
import com.elbelor.basic.dao.HowMaritalDAO;
import com.elbelor.basic.dao.MaritalDAO;
import com.elbelor.basic.dao.NationDAO;
import com.elbelor.basic.dao.SexDAO;
import com.elbelor.basic.dao.ShapeDAO;
import com.elbelor.basic.dao.SmokeDAO;
import com.elbelor.basic.dao.SportDAO;
import com.elbelor.basic.dao.WantChildrenDAO;
import com.elbelor.basic.model.Area;
import com.elbelor.main.BaseActivity;
import com.elbelor.main.view.InfoItemView;
import com.elbelor.thread.ThreadManager;
import com.elbelor.util.Utils;
import com.elbelor.util.wheel.OneWheelView;
import com.elbelor.util.wheel.WheelMatcher;
import com.elbelor.util.wheel.impl.ChoiceBirthday;
import com.elbelor.util.wheel.impl.NativeChoice;

/**
 * Implements View.OnClickListener so that initListener can register this activity on every
 * editable row, and onClick tells the rows apart by view id.
 */
public class EditUserInfoActivity extends BaseActivity implements View.OnClickListener{

    //基础信息Item
    //昵称Item
    private InfoItemView mName;
    //等级Item
    private InfoItemView mLevel;
    //性别Item
    private InfoItemView mSex;
    //出身日期Item
    private InfoItemView mBorn;
    //婚姻状况Item
    private InfoItemView mMarital;
    //国家Item
    private InfoItemView mCountry;
    //城市Item
    private InfoItemView mCenter;
    //民族Item
    private InfoItemView mNation;
    //身高Item
    private InfoItemView mHeight;
    //体重Item
    private InfoItemView mWeight;
    //体型Item
    private InfoItemView mShape;
    //性格Item
    private InfoItemView mCharacter;
    //星座Item
    private InfoItemView mConstellation;
    //出生地Item
    private InfoItemView mBornAddress;
    //住址Item
    private InfoItemView mNowAddress;
    //学历Item
    private InfoItemView mEducation;
    //职业Item
    private InfoItemView mProfession;
    //收入Item
    private InfoItemView mSalary;
    //运动Item
    private InfoItemView mSport;
    //是否吸烟Item
    private InfoItemView mIsSmoke;
    //是否饮酒Item
    private InfoItemView mIsDrink;
    //住房情况Item
    private InfoItemView mHouse;
    //购车情况Item
    private InfoItemView mCar;
    //何时结婚Item
    private InfoItemView mHowMarry;
    //是否有子女Item
    private InfoItemView mIsChildren;
    //是否想要子女Item
    private InfoItemView mWantChildren;
    //籍贯Item
    private InfoItemView mNative;
    //国籍Item
    private InfoItemView mNationality;
    //所在地区Item
    private InfoItemView mArea;
    //名字输入框控件
    private EditText mContent;
    //对话框中的取消按钮
    private Button mCancel;
    //对话框中的确定按钮
    private Button mConfirm;
    //自定义的对话框布局文件
    private View mView;
    //对话框
    private AlertDialog.Builder build;
    private AlertDialog dialog;

    private int mResultCode;

    /**
     * The one picker shared by every list-based row. Each use first overwrites its title, start
     * index, data and listener, so only the listener set by the last click receives a confirm.
     */
    private OneWheelView mOneWheelView;

    /**
     * Label arrays loaded once in initData. The codes stored in user and userInfo are indexes into
     * these arrays: a stored sex of 1 shows mDataSex[1], and a confirm at index 1 stores 1 again.
     */
    private String[] mDataSex;
    private String[] mDataMarital;
    private String[] mDataCountry;
    private String[] mDataNations;
    private String[] mDataShape;
    private String[] mDataCharacter;
    private String[] mDataConstellations;
    private String[] mDataEducation;
    private String[] mDataSalary;
    private String[] mDataSport;
    private String[] mDataSmoke;
    private String[] mDataDrink;
    private String[] mDataHouse;
    private String[] mDataCar;
    private String[] mDataHowMarital;
    private String[] mDataIsChildren;
    private String[] mDataWantChildren;
    /**
     * Rebuilt on every height or weight click, so it always holds whichever of the two lists was
     * generated last.
     */
    private String[] datas;
    /**
     * Assigned only in initDao. initData calls initDao after setModificationInfo and before
     * setNativeChoiceInfo, which is the method that reads it.
     */
    private AreaCodeDAO mAreaCodeDAO;
    /**
     * Area records looked up for userInfo.city and userInfo.origin while the display text for
     * those two rows is built.
     */
    private Area mAreaWork;
    private Area mAreaNative;
    /**
     * Both are loaded in setModificationInfo, and every picker callback mutates them directly. The
     * save button persists whatever they hold at that moment.
     */
    private User user;
    private UserInfo userInfo;

    private ImageView mIvBack;
    private ImageView mIvSumbit;
    /**
     * Language code of the app locale. Prompt texts are chosen by comparing it with "zh"; any
     * other value gets the English literal.
     */
    public String mLanguage;
    private ImageButton back_btn;   //返回按钮
    private ImageButton save_btn;   //标题栏保存按钮
    private TextView titleView;     //标题栏显示字符

    /**
     * The order matters. The action bar is set up first; mLanguage is read before initData because
     * setNativeChoiceInfo uses it; initView must come before initData because initData writes
     * values into the row views; listeners are attached last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        mLanguage = MultiLanguages.getAppLanguage(Utils.getContext()).getLanguage();
        initView();
        initData();
        initDialog();
        initListener();

    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // Expects the support action bar to have a custom view containing left_btn1, title and
        // right_btn1. Without it, these lookups fail with a NullPointerException.
        back_btn = (ImageButton) actionBar.getCustomView().findViewById(R.id.left_btn1);
        back_btn.setVisibility(View.VISIBLE);
        // Leaves without saving. Edits made so far live only in user and userInfo in memory, so
        // they are dropped.
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.getInstance().finishActivity();

            }
        });
        titleView = (TextView)actionBar.getCustomView().findViewById(R.id.title);
        titleView.setText(getString(R.string.edit_user_profile));
        save_btn = (ImageButton)actionBar.getCustomView().findViewById(R.id.right_btn1);
        save_btn.setBackground(getResources().getDrawable(R.drawable.icon_save));
        save_btn.setVisibility(View.VISIBLE);
        // Commits every edit made since the screen opened, all at once: the local user record,
        // then the local userInfo record, then an upload of both through UserManager, then the
        // activity is finished.
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserDAO.getInstance().saveUser(user);
                UserDAO.getInstance().saveUserInfo(userInfo);
                UserManager.getInstance().saveUserToWeb(user,userInfo);
                ActivityManager.getInstance().finishActivity();
            }
        });
    }

    private void initDao() {
        mAreaCodeDAO = AreaCodeDAO.getInstance();
    }

    /**
     * setContentView has to run first so that the findViewById calls resolve. Here each row only
     * gets its label through setKey; the value side is filled later by initData.
     */
    private void initView() {
        setContentView(R.layout.edit_user_info_activity);
        //基础信息
        TextView vBasicInfo = (TextView) findViewById(R.id.tv_basic_info);
        vBasicInfo.setText(this.getString(R.string.basic_information));
        //昵称
        mName = (InfoItemView) findViewById(R.id.iiv_nickname);
        mName.setKey(this.getString(R.string.nickname));
        //等级
        mLevel = (InfoItemView) findViewById(R.id.iiv_level);
        mLevel.setKey(this.getString(R.string.bolaaw_level));
        //性别
        mSex = (InfoItemView) findViewById(R.id.iiv_sex);
        mSex.setKey(this.getString(R.string.sex));
        //出生日期
        mBorn = (InfoItemView) findViewById(R.id.iiv_born);
        mBorn.setKey(this.getString(R.string.born));
        //婚姻状况
        mMarital = (InfoItemView) findViewById(R.id.iiv_marital);
        mMarital.setKey(this.getString(R.string.marital));
        //国家地区
        mCountry = (InfoItemView) findViewById(R.id.iiv_country);
        mCountry.setKey(this.getString(R.string.country));
        //民族信息
        mNation = (InfoItemView) findViewById(R.id.iiv_nation);
        mNation.setKey(this.getString(R.string.nation));
        //身高
        mHeight = (InfoItemView) findViewById(R.id.iiv_height);
        mHeight.setKey(this.getString(R.string.height));
        //体重
        mWeight = (InfoItemView) findViewById(R.id.iiv_weight);
        mWeight.setKey(this.getString(R.string.weight));
        //体型
        mShape = (InfoItemView) findViewById(R.id.iiv_shape);
        mShape.setKey(this.getString(R.string.info_shape));
        //性格
        mCharacter = (InfoItemView) findViewById(R.id.iiv_character);
        mCharacter.setKey(this.getString(R.string.info_character));
        //星座
        mConstellation = (InfoItemView) findViewById(R.id.iiv_constellation);
        mConstellation.setKey(this.getString(R.string.constellation));
        //出生地
        mBornAddress = (InfoItemView) findViewById(R.id.iiv_born_address);
        mBornAddress.setKey(this.getString(R.string.info_born_address));
        //户籍地
        mNowAddress = (InfoItemView) findViewById(R.id.iiv_address);
        mNowAddress.setKey(this.getString(R.string.info_address));
        //学历
        mEducation = (InfoItemView) findViewById(R.id.iiv_education);
        mEducation.setKey(this.getString(R.string.education));
        //职业
        mProfession = (InfoItemView) findViewById(R.id.iiv_profession);
        mProfession.setKey(this.getString(R.string.profession));
        //运动
        mSport = (InfoItemView) findViewById(R.id.iiv_sport);
        mSport.setKey(this.getString(R.string.info_sport));
        //吸烟
        mIsSmoke = (InfoItemView) findViewById(R.id.iiv_is_smoke);
        mIsSmoke.setKey(this.getString(R.string.smoke_or_not));
        //饮酒
        mIsDrink = (InfoItemView) findViewById(R.id.iiv_is_drink);
        mIsDrink.setKey(this.getString(R.string.drink_or_not));
        //住房情况
        mHouse = (InfoItemView) findViewById(R.id.iiv_house);
        mHouse.setKey(this.getString(R.string.housing_situation));
        //购车情况
        mCar = (InfoItemView) findViewById(R.id.iiv_car);
        mCar.setKey(this.getString(R.string.car_purcahsing_situation));
        //何时结婚
        mHowMarry = (InfoItemView) findViewById(R.id.iiv_how_marry);
        mHowMarry.setKey(this.getString(R.string.when_to_get_married));
        //是否有子女
        mIsChildren = (InfoItemView) findViewById(R.id.iiv_is_children);
        mIsChildren.setKey(this.getString(R.string.have_child_or_not));
        //是否想要子女
        mWantChildren = (InfoItemView) findViewById(R.id.iiv_want_children);
        mWantChildren.setKey(this.getString(R.string.want_child_or_not));
        //所在地区, 籍贯
        mArea = (InfoItemView) findViewById(R.id.iiv_city);
        mArea.setKey(this.getString(R.string.city));
        mNative = (InfoItemView) findViewById(R.id.iiv_native);
        mNative.setKey(this.getString(R.string.native_place));
        //资料信息
        TextView vTvAllInfo = (TextView) findViewById(R.id.tv_all_info);
        vTvAllInfo.setText(this.getString(R.string.detailed_infromation));
    }

    /**
     * Inflates the item_dialog layout with no parent into mView.
     */
    private void initDialog() {
        //找到dialog的布局文件
        mView = View.inflate(this, R.layout.item_dialog, null);

    }

    /**
     * Every row registered here routes to onClick. A row left out of this list never reaches its
     * branch there, even if a branch exists.
     */
    private void initListener() {
        //编辑信息
        //昵称
        mName.setOnClickListener(this);
        //性别
        mSex.setOnClickListener(this);
        //出生日期
        mBorn.setOnClickListener(this);
        //婚姻状况
        mMarital.setOnClickListener(this);
        //国家地区
        mCountry.setOnClickListener(this);
        //民族信息
        mNation.setOnClickListener(this);
        //身高
        mHeight.setOnClickListener(this);
        //体重
        mWeight.setOnClickListener(this);
        //体型
        mShape.setOnClickListener(this);
        //性格
        mCharacter.setOnClickListener(this);
        //星座
        mConstellation.setOnClickListener(this);
        //出生地
        mBornAddress.setOnClickListener(this);
        //户籍地
        mNowAddress.setOnClickListener(this);
        //学历
        mEducation.setOnClickListener(this);
        //职业
        mProfession.setOnClickListener(this);
        //运动
        mSport.setOnClickListener(this);
        //吸烟
        mIsSmoke.setOnClickListener(this);
        //饮酒
        mIsDrink.setOnClickListener(this);
        //住房情况
        mHouse.setOnClickListener(this);
        //购车情况
        mCar.setOnClickListener(this);
        //何时结婚
        mHowMarry.setOnClickListener(this);
        //是否有子女
        mIsChildren.setOnClickListener(this);
        //是否想要子女
        mWantChildren.setOnClickListener(this);
        //所在地区
        mArea.setOnClickListener(this);

    }


    /**
     * 加载数据
     */
    private void initData() {
        // The option arrays must be loaded before setModificationInfo, because it indexes them by
        // stored code. setModificationInfo in turn must run before setNativeChoiceInfo, since it
        // assigns userInfo. initDao has to run in between so that the area DAO exists.
        mOneWheelView = new OneWheelView(EditUserInfoActivity.this);
        mDataSex = SexDAO.getInstance().getDatas();
        mDataMarital = MaritalDAO.getInstance().getDatas();
        mDataCountry = CountryDAO.getInstance().getDatas();
        mDataNations = NationDAO.getInstance().getDatas();
        mDataShape = ShapeDAO.getInstance().getDatas();
        mDataCharacter = CharacterDAO.getInstance().getDatas();
        mDataConstellations = ConstellationDAO.getInstance().getDatas();
        mDataEducation = EducationDAO.getInstance().getDatas();
        mDataSport = SportDAO.getInstance().getDatas();
        mDataSmoke = SmokeDAO.getInstance().getDatas();
        mDataDrink = DrinkDAO.getInstance().getDatas();
        mDataHouse = HouseDAO.getInstance().getDatas();
        mDataCar = CarDAO.getInstance().getDatas();
        mDataHowMarital = HowMaritalDAO.getInstance().getDatas();
        mDataIsChildren = HaveChildrenDAO.getInstance().getDatas();
        mDataWantChildren = WantChildrenDAO.getInstance().getDatas();
        setModificationInfo();
        initDao();
        setNativeChoiceInfo();

    }

    /**
     * 设置用户的所在地区与籍贯信息
     */
    private void setNativeChoiceInfo() {
        String work;
        // A city code of 0 means no city is set, so the row shows a prompt instead: the localized
        // resource for "zh", otherwise an English literal.
        if (userInfo.city == 0) {
            if (mLanguage.equals("zh")) {
                work = getString(R.string.please_choose);
            } else {
                work = "select please";
            }
        } else {
            // Resolves the code in three lookups: the area record supplies pid and mid, the
            // province name comes from pid, the city name from pid plus mid, and the area name
            // from area_zh.
            mAreaWork = mAreaCodeDAO.queryAreaById(userInfo.city);
            String mPro = mAreaCodeDAO.queryProvinceById(mAreaWork.pid);
            String mCi = mAreaCodeDAO.queryCityById(mAreaWork.pid, mAreaWork.mid);
            String mAr = mAreaWork.area_zh;

            // Joins the parts with single spaces and skips an empty city or area name. For
            // example, province "P", empty city and area "A" give "P A".
            StringBuilder sb = new StringBuilder();
            sb.append(mPro);
            if (!TextUtils.isEmpty(mCi)) {
                sb.append(" ");
                sb.append(mCi);
            }
            if (!TextUtils.isEmpty(mAr)) {
                sb.append(" ");
                sb.append(mAr);
            }
            work = sb.toString();
        }
        mArea.setValue(work);
        String mNa;
        // Origin gets the same unset check and the same three lookups as the city. The three names
        // are joined with spaces.
        if (userInfo.origin == 0) {
            if (mLanguage.equals("zh")) {
                mNa = "请选择";
            } else {
                mNa = "select please";
            }
        } else {
            mAreaNative = mAreaCodeDAO.queryAreaById(userInfo.origin);
            String mProNative = mAreaCodeDAO.queryProvinceById(mAreaNative.pid);
            String mCiNative = mAreaCodeDAO.queryCityById(mAreaNative.pid, mAreaNative.mid);
            String mArNative = mAreaNative.area_zh;
            mNa = mProNative + " " + mCiNative + " " + mArNative;
        }

        mNative.setValue(mNa);
    }

    /**
     * 设置修改资料界面的基础信息
     */
    private void setModificationInfo() {
        // Both records are looked up by the current username. Everything after this dereferences
        // them, so both must exist for this user.
        user = UserDAO.getInstance().getUserByUsername(Utils.getUsername());
        userInfo = UserDAO.getInstance().getUserInfoByUsername(Utils.getUsername());
        //设置当前用户基础信息
        //昵称
        mName.setValue(user.nickname);
        //等级
        mLevel.setValue(user.level + "");
        //性别
        mSex.setValue(mDataSex[user.sex]);
        //出生日期
        mBorn.setValue(user.born);
        //婚姻信息
        mMarital.setValue(mDataMarital[user.marital]);
        //国家地区
        if (userInfo.country != 0) {
            mCountry.setValue(mDataCountry[userInfo.country]);
        }
        //民族信息
        mNation.setValue(mDataNations[userInfo.nation]);
        //身高
        if (userInfo.height == null) {
            mHeight.setValue("0cm");
        } else {
            mHeight.setValue(userInfo.height);
        }
        //体重
        if (userInfo.weight == null) {
            mWeight.setValue("0kg");
        } else {
            mWeight.setValue(userInfo.weight);
        }
        //体型
        if (userInfo.shape != 0) {
            mShape.setValue(mDataShape[userInfo.shape]);
        }
        //性格
        if (userInfo.disposition != 0) {
            mCharacter.setValue(mDataCharacter[userInfo.disposition]);
        }
        //星座
        if (userInfo.constellation != 0) {
            mConstellation.setValue(mDataConstellations[userInfo.constellation]);
        }
        //出身地
        mBornAddress.setValue(userInfo.born_address);
        //现住地
        mNowAddress.setValue(userInfo.now_address);
        //学历信息
        mEducation.setValue(mDataEducation[userInfo.education]);
        //职业信息
        if (userInfo.profession == 0) {
            mProfession.setValue(this.getString(R.string.please_choose));
        } else {
            mProfession.setValue(FunctionDAO.getInstance().getFunctionsForId(userInfo.profession + ""));
        }
        //运动信息
        if (userInfo.sport != 0) {
            mSport.setValue(mDataSport[userInfo.sport]);
        }
        //吸烟信息
        if (userInfo.isSmoke != 0) {
            mIsSmoke.setValue(mDataSmoke[userInfo.isSmoke]);
        }
        //饮酒信息
        if (userInfo.isDrink != 0) {
            mIsDrink.setValue(mDataDrink[userInfo.isDrink]);
        }
        //住房情况
        if (userInfo.house != 0) {
            mHouse.setValue(mDataHouse[userInfo.house]);
        }
        //购车情况
        if (userInfo.car != 0) {
            mCar.setValue(mDataCar[userInfo.car]);
        }
        //何时结婚
        if (userInfo.howMarital != 0) {
            mHowMarry.setValue(mDataHowMarital[userInfo.howMarital]);
        }
        //是否有子女
        if (userInfo.isChildren != 0) {
            mIsChildren.setValue(mDataIsChildren[userInfo.isChildren]);
        }
        //是否想要子女
        if (userInfo.wantChildren != 0) {
            mWantChildren.setValue(mDataWantChildren[userInfo.wantChildren]);
        }

        if (TextUtils.isEmpty(user.born)) {
            TextUtils.equals(user.born, "null");
        }
    }

    /**
     * Builds the same space-joined area text as setNativeChoiceInfo, starting from an area id. If
     * both city and province are empty, only the county name is returned. For example, province
     * "P", city "C" and an empty county give "P C".
     */
    private String getCity(int cityid) {
        Area area = AreaCodeDAO.getInstance().queryAreaById(cityid);

        String province = AreaCodeDAO.getInstance().queryProvinceById(area.pid);
        String city = AreaCodeDAO.getInstance().queryCityById(area.pid, area.mid);
        String county = area.area_zh;

        StringBuilder sb = new StringBuilder();

        if (!TextUtils.isEmpty(city) || !TextUtils.isEmpty(province)) {

            sb.append(province);

            if (!TextUtils.isEmpty(city)) {
                sb.append(" ");
                sb.append(city);
            }
            if (!TextUtils.isEmpty(county)) {
                sb.append(" ");
                sb.append(county);
            }
        } else {
            sb.append(county);
        }
        return sb.toString();
    }

    /**
     * The whole dispatch runs inside a try block. Any exception in a branch, such as a stored code
     * outside its array, is printed, and the click then does nothing more.
     */
    @Override
    public void onClick(View v) {
        try {
            int viewId = v.getId();
            if (viewId == R.id.iiv_nickname) { // 昵称
                setNickname();
            } else if (viewId == R.id.iiv_born_address) { // 出生地
                setAddress(mBornAddress, R.string.info_born_address, true);
            } else if (viewId == R.id.iiv_address) { // 户籍地
                setAddress(mNowAddress, R.string.info_address, false);
            } else if (viewId == R.id.iiv_sex) {      // 个人性别
                // Every list branch follows this pattern: title, the current stored code as the
                // start index, and the label array. The confirm callback then writes the chosen
                // label to the row and the chosen index to the model.
                String title_basic = this.getString(R.string.sex);
                int num = user.sex;
                mOneWheelView.setDatas(title_basic, num, mDataSex);
                mOneWheelView.setOnButtonClickListener(new OneWheelView.OnButtonClickListener() {
                    @Override
                    public void onConfirm(int index) {
                        mSex.setValue(mDataSex[index]);
                        user.sex = index;
                    }
                });
                mOneWheelView.openDialog();
            } else if (viewId == R.id.iiv_born) {     // 出生日期
                // The chooser is always given the fixed start string "2000-05-04", whatever
                // user.born holds. The confirmed birth string is stored in user.born exactly as
                // returned.
                ChoiceBirthday choiceBirthday = new ChoiceBirthday(this, "2000-05-04");
                choiceBirthday.setOnButtonClickListener(new ChoiceBirthday.OnButtonClickListener() {
                    @Override
                    public void onConfirm(String birth) {
                        mBorn.setValue(birth);
                        user.born = birth;
                    }
                });
                choiceBirthday.openDialog();
            } else if (viewId == R.id.iiv_marital) {  // 婚姻状况
                String title_basic = this.getString(R.string.marital);
                int num = user.marital;
                mOneWheelView.setDatas(title_basic, num, mDataMarital);
                mOneWheelView.setOnButtonClickListener(new OneWheelView.OnButtonClickListener() {
                    @Override
                    public void onConfirm(int index) {
                        mMarital.setValue(mDataMarital[index]);
                        user.marital = index;
                    }
                });
                mOneWheelView.openDialog();
            } else if (viewId == R.id.iiv_country) {  // 国家地区
                String title_basic = this.getString(R.string.country);
                int num = userInfo.country;
                mOneWheelView.setDatas(title_basic, num, mDataCountry);
                mOneWheelView.setOnButtonClickListener(new OneWheelView.OnButtonClickListener() {
                    @Override
                    public void onConfirm(int index) {
                        mCountry.setValue(mDataCountry[index]);
                        userInfo.country = index;
                    }
                });
                mOneWheelView.openDialog();
            } else if (viewId == R.id.iiv_city) {     // 所在城市
                // Given the current city code, plus true. The callback returns province, city and
                // area names and the area code. The names are joined the same way as in
                // setNativeChoiceInfo so the row looks the same after an edit, and the code goes
                // into userInfo.city.
                NativeChoice wheelView = new NativeChoice(EditUserInfoActivity.this, userInfo.city, true);
                wheelView.setOnButtonClickListener(new NativeChoice.OnButtonClickListener() {
                    @Override
                    public void OnButtonClick(String pr, String ci, String ar, int cd) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(pr);
                        if (!TextUtils.isEmpty(ci)) {
                            sb.append(" ");
                            sb.append(ci);
                        }
                        if (!TextUtils.isEmpty(ar)) {
                            sb.append(" ");
                            sb.append(ar);
                        }
                        mArea.setValue(sb.toString());
                        userInfo.city = cd;
                    }
                });
                wheelView.setTitle(getString(R.string.city));
                wheelView.openDialog();
            } else if (viewId == R.id.iiv_nation) {   // 民族信息
                String title_basic = this.getString(R.string.nation);
                int num = userInfo.nation;
                mOneWheelView.setDatas(title_basic, num, mDataNations);
                mOneWheelView.setOnButtonClickListener(new OneWheelView.OnButtonClickListener() {
                    @Override
                    public void onConfirm(int index) {
                        mNation.setValue(mDataNations[index]);
                        userInfo.nation = index;
                    }
                });
                mOneWheelView.openDialog();
            } else if (viewId == R.id.iiv_height) {   // 身高
                String title_basic = this.getString(R.string.height);
                // 112 entries: index 0 is the prompt and index i is (i + 129) + "cm", so 1 is
                // 130cm and 111 is 240cm. These are the same strings that end up in
                // userInfo.height, which lets the stored value be matched back to an index.
                datas = new String[112];
                datas[0] = getString(R.string.select_please);
                for (int i = 1; i < datas.length; i++) {
                    datas[i] = (i + 129) + "cm";
                }
                String val = userInfo.height;
                // WheelMatcher.match maps the stored height string to the picker's start index.
                int num_1 = WheelMatcher.match(datas, val);
                setItemData(mHeight, title_basic, num_1, datas);
            } else if (viewId == R.id.iiv_weight) {   // 体重
                String title_basic = this.getString(R.string.weight);
                String val_1 = userInfo.weight;
                // 102 entries: index i is (i + 29) + "kg", so 1 is 30kg and 101 is 130kg. The
                // prompt text comes from mLanguage rather than a string resource.
                datas = new String[102];
                if (mLanguage.equals("zh")) {
                    datas[0] = "请选择";
                } else {
                    datas[0] = "select please";
                }
                for (int i = 1; i < datas.length; i++) {
                    datas[i] = (i + 29) + "kg";
                }
                int num_2 = WheelMatcher.match(datas, val_1);
                setItemData(mWeight, title_basic, num_2, datas);
            } else if (viewId == R.id.iiv_shape) {    // 体型
                String title_basic = this.getString(R.string.info_shape);
                int num = userInfo.shape;
                mOneWheelView.setDatas(title_basic, num, mDataShape);
                mOneWheelView.setOnButtonClickListener(new OneWheelView.OnButtonClickListener() {
                    @Override
                    public void onConfirm(int index) {
                        mShape.setValue(mDataShape[index]);
                        userInfo.shape = index;
                    }
                });
                mOneWheelView.openDialog();
            } else if (viewId == R.id.iiv_character) { //性格
                String title_basic = this.getString(R.string.info_character);
                int num = userInfo.disposition;
                mOneWheelView.setDatas(title_basic, num, mDataCharacter);
                mOneWheelView.setOnButtonClickListener(new OneWheelView.OnButtonClickListener() {
                    @Override
                    public void onConfirm(int index) {
                        mCharacter.setValue(mDataCharacter[index]);
                        userInfo.disposition = index;
                    }
                });
                mOneWheelView.openDialog();
            } else if (viewId == R.id.iiv_constellation) { // 星座
                String title_basic = this.getString(R.string.constellation);
                int num = userInfo.constellation;
                mOneWheelView.setDatas(title_basic, num, mDataConstellations);
                mOneWheelView.setOnButtonClickListener(new OneWheelView.OnButtonClickListener() {
                    @Override
                    public void onConfirm(int index) {
                        mConstellation.setValue(mDataConstellations[index]);
                        userInfo.constellation = index;
                    }
                });
                mOneWheelView.openDialog();
            } else if (viewId == R.id.iiv_education) { //教育经历
                String title_basic = this.getString(R.string.education);
                mOneWheelView.setDatas(title_basic, userInfo.education, mDataEducation);
                mOneWheelView.setOnButtonClickListener(new OneWheelView.OnButtonClickListener() {
                    @Override
                    public void onConfirm(int index) {
                        mEducation.setValue(mDataEducation[index]);
                        userInfo.education = index;
                    }
                });
                mOneWheelView.openDialog();
            } else if (viewId == R.id.iiv_profession) { //职业选择
                // Request code 486 must equal the value that onActivityResult checks, or the
                // chosen profession is ignored.
                startActivityForResult(new Intent(this, FunctionActivity.class), 486);
            } else if (viewId == R.id.iiv_sport) { //运动习惯
                String title_basic = this.getString(R.string.info_sport);
                int num = userInfo.sport;
                mOneWheelView.setDatas(title_basic, num, mDataSport);
                mOneWheelView.setOnButtonClickListener(new OneWheelView.OnButtonClickListener() {
                    @Override
                    public void onConfirm(int index) {
                        mSport.setValue(mDataSport[index]);
                        userInfo.sport = index;
                    }
                });
                mOneWheelView.openDialog();
            } else if (viewId == R.id.iiv_is_smoke) { //是否吸烟
                String title_basic = this.getString(R.string.smoke_or_not);
                mOneWheelView.setDatas(title_basic, userInfo.isSmoke, mDataSmoke);
                mOneWheelView.setOnButtonClickListener(new OneWheelView.OnButtonClickListener() {
                    @Override
                    public void onConfirm(int index) {
                        mIsSmoke.setValue(mDataSmoke[index]);
                        userInfo.isSmoke = index;
                    }
                });
                mOneWheelView.openDialog();
            } else if (viewId == R.id.iiv_is_drink) { //是否饮酒
                String title_basic = this.getString(R.string.drink_or_not);
                mOneWheelView.setDatas(title_basic, userInfo.isDrink, mDataDrink);
                mOneWheelView.setOnButtonClickListener(new OneWheelView.OnButtonClickListener() {
                    @Override
                    public void onConfirm(int index) {
                        mIsDrink.setValue(mDataDrink[index]);
                        userInfo.isDrink = index;
                    }
                });
                mOneWheelView.openDialog();
            } else if (viewId == R.id.iiv_house) { //住房情况
                String title_basic = this.getString(R.string.housing_situation);
                mOneWheelView.setDatas(title_basic, userInfo.house, mDataHouse);
                mOneWheelView.setOnButtonClickListener(new OneWheelView.OnButtonClickListener() {
                    @Override
                    public void onConfirm(int index) {
                        mHouse.setValue(mDataHouse[index]);
                        userInfo.house = index;
                    }
                });
                mOneWheelView.openDialog();
            } else if (viewId == R.id.iiv_car) { //购车情况
                String title_basic = this.getString(R.string.car_purcahsing_situation);
                mOneWheelView.setDatas(title_basic, userInfo.car, mDataCar);
                mOneWheelView.setOnButtonClickListener(new OneWheelView.OnButtonClickListener() {
                    @Override
                    public void onConfirm(int index) {
                        mCar.setValue(mDataCar[index]);
                        userInfo.car = index;
                    }
                });
                mOneWheelView.openDialog();
            } else if (viewId == R.id.iiv_how_marry) { //何时结婚
                String title_basic = this.getString(R.string.when_to_get_married);
                mOneWheelView.setDatas(title_basic, userInfo.howMarital, mDataHowMarital);
                mOneWheelView.setOnButtonClickListener(new OneWheelView.OnButtonClickListener() {
                    @Override
                    public void onConfirm(int index) {
                        mHowMarry.setValue(mDataHowMarital[index]);
                        userInfo.howMarital = index;
                    }
                });
                mOneWheelView.openDialog();
            } else if (viewId == R.id.iiv_is_children) { //是否有子女
                String title_basic = this.getString(R.string.have_child_or_not);
                mOneWheelView.setDatas(title_basic, userInfo.isChildren, mDataIsChildren);
                mOneWheelView.setOnButtonClickListener(new OneWheelView.OnButtonClickListener() {
                    @Override
                    public void onConfirm(int index) {
                        mIsChildren.setValue(mDataIsChildren[index]);
                        userInfo.isChildren = index;
                    }
                });
                mOneWheelView.openDialog();
            } else if (viewId == R.id.iiv_want_children) { //是否想要子女
                String title_basic = this.getString(R.string.want_child_or_not);
                mOneWheelView.setDatas(title_basic, userInfo.wantChildren, mDataWantChildren);
                mOneWheelView.setOnButtonClickListener(new OneWheelView.OnButtonClickListener() {
                    @Override
                    public void onConfirm(int index) {
                        mWantChildren.setValue(mDataWantChildren[index]);
                        userInfo.wantChildren = index;
                    }
                });
                mOneWheelView.openDialog();
            } else if (viewId == R.id.iiv_salary) { // 收入信息
                String title_basic = this.getString(R.string.monthly_income);
                mOneWheelView.setDatas(title_basic, userInfo.salary, mDataSalary);
                mOneWheelView.setOnButtonClickListener(new OneWheelView.OnButtonClickListener() {
                    @Override
                    public void onConfirm(int index) {
                        mSalary.setValue(mDataSalary[index]);
                        userInfo.salary = index;
                    }
                });
                mOneWheelView.openDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh dialog on each tap. The input starts empty with the current nickname as its
     * hint, so confirming without typing shows the not-empty toast and keeps the old nickname.
     * Input is not trimmed, so text made only of spaces is accepted.
     */
    private void setNickname() {
        androidx.appcompat.app.AlertDialog.Builder build = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.CustomDialogTheme);
        build.setTitle(R.string.user_edit_nickname);
        final EditText input = new EditText(this);
        input.setHint(user.nickname);
        build.setView(input);
        build.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String value = input.getText().toString();
                if (value.isEmpty()) {
                    Toaster.show(R.string.abo_toast_not_empty);
                } else {
                    user.nickname = value;
                    mName.setValue(value);
                }
            }
        });
        build.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        androidx.appcompat.app.AlertDialog dialog = build.create();
        dialog.show();
    }

    /**
     * The born flag selects which field is written: born_address when true, now_address when
     * false. Unlike the nickname, empty input is accepted here and stores an empty string. The
     * null negative listener only closes the dialog.
     */
    private void setAddress(final InfoItemView itemView, int titleId, final boolean born) {
        androidx.appcompat.app.AlertDialog.Builder build = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.CustomDialogTheme);
        build.setTitle(titleId);
        final EditText input = new EditText(this);
        input.setHint(itemView.getValue());
        build.setView(input);
        build.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String value = input.getText().toString();
                if (born) {
                    userInfo.born_address = value;
                } else {
                    userInfo.now_address = value;
                }
                itemView.setValue(value);
            }
        });
        build.setNegativeButton(R.string.cancel, null);
        build.create().show();
    }

    /**
     * 设置item 值
     *
     * @param itemView view 传要修改的item
     * @param title    弹窗的标题
     * @param num      默认选中的索引
     * @param datas    所有的数值
     */
    private void setItemData(final InfoItemView itemView, final String title, final int num, final String[] datas) {
        mOneWheelView.setDatas(title, num, datas);
        mOneWheelView.setOnButtonClickListener(new OneWheelView.OnButtonClickListener() {
            @Override
            public void onConfirm(int index) {
                itemView.setValue(datas[index]);
                if (title.equals(getString(R.string.height))) {
                    userInfo.height = datas[index];
                }
                if (title.equals(getString(R.string.weight))) {
                    userInfo.weight = datas[index];
                }
            }
        });
        mOneWheelView.openDialog();
    }

    /**
     * Copies nickname and birth date back from the rows, then drops a two-character unit suffix:
     * "170cm" becomes "170" and "65kg" becomes "65". Each row's text must be at least two
     * characters long, or substring throws.
     */
    private void submit() {
        //判空
        if (user == null) {
            return;
        }
        //更新本地user
        user.nickname = mName.getValue();
        user.born = mBorn.getValue();
        String num_1 = mHeight.getValue();
        String val_1 = num_1.substring(0, num_1.length() - 2);
        String num_2 = mWeight.getValue();
        String val_2 = num_2.substring(0, num_2.length() - 2);
        // finishActivity is posted to the long-running thread pool instead of being called on the
        // calling thread.
        ThreadManager.getLongPool().execute(new Runnable() {
            @Override
            public void run() {

                ActivityManager.getInstance().finishActivity();
            }
        });

    }

    /**
     * Clears the user reference when one is held; otherwise it does nothing.
     */
    public void save() {
        if (user == null) {
            return;
        }
        user = null;
    }

    /**
     * Drops references held by this screen once the framework has finished destroying it, then
     * releases the option arrays.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (user != null) {
            user = null;
        }
        if (mAreaCodeDAO != null) {
            mAreaCodeDAO = null;
        }
        releaseData();
    }

    /**
     * Nulls four of the option arrays, the generated height or weight list and the language code.
     */
    private void releaseData() {
        mDataSex = null;
        mDataConstellations = null;
        mDataNations = null;
        mDataMarital = null;
        datas = null;
        mLanguage = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the profession request, and only with RESULT_OK and non-null data. The
        // isNull extra defaults to true, so a result that lacks it is ignored.
        if (requestCode == 486 && resultCode == RESULT_OK && data != null) {
            if (!data.getBooleanExtra("isNull", true)) {
                System.out.println("------data:" + data.getStringExtra("data"));
                // The result string holds entries separated by "-", each of the form name%id.
                // Every entry must contain "%", or reading tempDatas[1] throws.
                String[] funNames = data.getStringExtra("data").split("-");
                StringBuilder sb = new StringBuilder();
                StringBuilder sb_num = new StringBuilder();
                for (int i = 0; i < funNames.length; i++) {
                    String tempData = funNames[i];
                    String[] tempDatas = tempData.split("%");
                    sb.append(tempDatas[0] + "-");
                    sb_num.append(tempDatas[1] + "-");
                }
                // lastIndexOf("-") trims the trailing separator left by the loop. For example,
                // "Teacher%12" makes the row show "Teacher" and sets profession to 12.
                mProfession.setValue(sb.toString().substring(0, sb.toString().lastIndexOf("-")));
                userInfo.profession = Integer.valueOf(sb_num.toString().substring(0,
                        sb_num.toString().lastIndexOf("-")));
            }
        }
    }
}
