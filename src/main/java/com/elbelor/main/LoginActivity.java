/*
 * Login screen. It prefills the stored mobile and zone and lets the user pick an area-code zone
 * from a popup list loaded through AreaCodeDAO. It then posts a checkAccount request to the
 * server's "user" endpoint through xUtils. The request carries a JSON payload with the
 * zone-prefixed account, the password, the resource and the app name. A "success" reply for an
 * unlocked account is turned into a User, stored through Utils and UserDAO, and announced on
 * EventBus, and then MainActivity is opened and this screen is closed through ActivityManager.
 * Other replies only toast. Started with the other_login extra, it shows a notice and resets the
 * sync flags in Const. It also asks for audio-recording and storage-write permissions.
 */
package com.elbelor.main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.hjq.toast.Toaster;
import com.elbelor.Const.ActivityManager;
import com.elbelor.Const.Const;
import com.elbelor.R;
import com.elbelor.basic.dao.AreaCodeDAO;
import com.elbelor.basic.model.AreaCode;
import com.elbelor.bljson.BlJSON;
import com.elbelor.main.adapter.AreaAdapter;
import com.elbelor.main.holder.AreaCodeHolder;
import com.elbelor.main.holder.BaseHolder;
import com.elbelor.user.User;
import com.elbelor.user.UserDAO;
import com.elbelor.util.DensityUtils;
import com.elbelor.util.Event;
import com.elbelor.util.ImageUtils;
import com.elbelor.util.Utils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.jxmpp.stringprep.XmppStringprepException;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoginActivity extends BaseActivity {

    private EditText nameText;
    private EditText pwdText;
    private ArrayList<AreaCode> mAreaDatas;
    PopupWindow pWindow;
    private TextView clearBtn;
    private TextView changePwdBtn;
    private Button loginBtn;
    private TextView tv_zone;
    private ListView mLvListView;
    private TextView registBtn;
    private TextView match_regist_btn;
    private TextView switch_language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is built before permissions are requested, so the layout is set even if the
        // permission dialog appears at once.
        initView();
        checkPermission();

        // This extra marks a session ended by another login: a notice dialog is shown, and all
        // seven _Is_Syned flags in Const are set to false.
        if (getIntent().getBooleanExtra("other_login", false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
            // Empty title; the single button only dismisses the dialog.
            builder.setTitle("")
                    .setMessage(getString(R.string.login_toast_other_login))
                    .setPositiveButton(getText(R.string.sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();

            Const.Goal_Is_Syned = false;
            Const.Abo12_Is_Syned = false;
            Const.Results_Is_Syned = false;
            Const.Todo_Is_Syned = false;
            Const.Strategy_Is_Syned = false;
            Const.StoryNote_Is_Syned = false;
            Const.Wisdom_Is_Syned = false;
        }
    }

    // 调用系统权限获取
    private void checkPermission() {
        // Runtime permission checks apply only from API 23. On the first permission that is
        // missing, the whole list is requested at once with code 200 and the loop stops, so a
        // single request covers both.
        if (Build.VERSION.SDK_INT >= 23) {
            String[] permissionList = new String[]{
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            for (String permission : permissionList) {
                //检查有没有相关权限，如果没有就申请。
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, permissionList, 200);
                    break;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 200: {
                    //再次申请验证
                    checkPermission();
                    break;
                }
            }
        }
    }

    private void initView() {
        setContentView(R.layout.login_activity);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.hide();
        }

        nameText = (EditText)findViewById(R.id.nameText);
        nameText.setText(Utils.getMobile());
        pwdText = (EditText)findViewById(R.id.pwdText);
        loginBtn = (Button) findViewById(R.id.loginBtn);
        loginBtn.setText(getResources().getString(R.string.login_login_btn_text));
        loginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // loginOnClick declares XmppStringprepException; if it is thrown, it is only
                // printed and the click does nothing more.
                try {
                    loginOnClick();
                } catch (XmppStringprepException e) {
                    e.printStackTrace();
                }
            }
        });

        tv_zone = findViewById(R.id.tv_zone);
        // The zone text shown here is later put in front of the typed account when logging in.
        tv_zone.setText(Utils.getZone());
        // The zone list is built once here and reused each time the popup opens.
        initZoneView();
        tv_zone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                initPopupWindow();
            }
        });

        switch_language = findViewById(R.id.switch_language);
        switch_language.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent switchLanguageIntent = new Intent(LoginActivity.this, SwitchLanguageActivity.class);
                startActivity(switchLanguageIntent);
            }
        });
    }

    private void initZoneView() {
        // The ListView is inflated without a parent, so it can become the content view of the
        // PopupWindow.
        mLvListView = (ListView) View.inflate(this, R.layout.login_zone_listview, null);
        AreaCodeDAO areaCodeDAO = AreaCodeDAO.getInstance();
        mLvListView.setEnabled(true);
        mLvListView.setClickable(true);
        // The same list backs the adapter and the click handler, so a row position maps directly
        // to its AreaCode.
        mAreaDatas = areaCodeDAO.findAllAreaCode();

        AreaAdapter<AreaCode> adapter = new ZoneAdapter(mAreaDatas);
        mLvListView.setAdapter(adapter);
        mLvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selected code replaces the zone text; the popup is dismissed only if it has
                // already been created.
                tv_zone.setText(mAreaDatas.get(position).getCode());
                if (pWindow != null){
                    pWindow.dismiss();
                }
            }
        });
    }

    /**
     * Only supplies AreaCodeHolder as the row holder; the rest of the row handling comes from
     * AreaAdapter.
     */
    private class ZoneAdapter extends AreaAdapter<AreaCode> {

        public ZoneAdapter(ArrayList<AreaCode> datas) {
            super(datas);
        }

        @Override
        protected BaseHolder<AreaCode> getHolder() {
            return new AreaCodeHolder();
        }
    }

    private void loginOnClick() throws XmppStringprepException {
        BlJSON data = new BlJSON();
        String account = nameText.getText().toString();
        String password = pwdText.getText().toString();
        String zone = tv_zone.getText().toString();
        // The account is checked before the password, and each empty field returns before the
        // loading dialog or any request.
        if (account.isEmpty()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toaster.show(R.string.login_account_hint);
                }
            });

            return;
        }
        if (password.isEmpty()) {
            Toaster.show(R.string.login_password_hint);
            return;
        }
        // The loading dialog is shown only once input is valid; each callback below hides it.
        showLoading(true);
        // The account is sent as zone text plus typed account, e.g. zone "+1" and account
        // "5550100" give "+15550100".
        data.addAttrib("account", zone + account);
        data.addAttrib("password", password);
        data.addAttrib("resource", Utils.getBlResource().toString());
        data.addAttrib("AppName", "Elbelor");
        // The endpoint is the plugin base URL plus "user"; the operation goes in the "type"
        // parameter and the payload in "jsonStr".
        String url = Utils.getServerPluginUrl() + "user";
        System.out.println("-----------loginOnClick-------url:"+url);
        RequestParams params = new RequestParams(url);
        params.addParameter("type", "checkAccount");
        params.addParameter("jsonStr", data.toJSONString());

        x.http().request(
                HttpMethod.POST,
                params,
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        System.out.println("-------发送成功-----re:"+result);
                        BlJSON dataJson = new BlJSON(result);
                        // The "result" string picks the branch: success, fail, mobile_error or
                        // pwd_error. Any other value shows no message, but the loading dialog is
                        // still hidden.
                        String data = dataJson.getStr("result");
                        //如果返回结果成功
                        if(data.equals("success")) {
                            // The server time is stored before the lock check, so it is updated
                            // even for a locked account.
                            Const.setNowTime(dataJson.getLong("now_time"));
                            // A locked value of 1 stops the login with a toast; no user is saved
                            // and the screen stays open.
                            if(dataJson.getInt("locked") == 1) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toaster.show(R.string.login_toast_locked);
                                    }
                                });
                            } else {
                                User user = new User();
                                user.username = dataJson.getStr("username");
                                user.nickname = dataJson.getStr("nickname");
                                user.mobile = dataJson.getStr("mobile");
                                user.sex = dataJson.getInt("sex");
                                user.born = dataJson.getStr("born");
                                user.marital = dataJson.getInt("marital");
                                user.avatar = dataJson.getStr("avatar");
                                user.locked = dataJson.getInt("locked");
                                user.roleid = dataJson.getInt("roleid");
                                user.score = dataJson.getInt("score");
                                user.level = dataJson.getInt("level");
                                user.create_time = dataJson.getStr("create_time");
                                user.edit_time = dataJson.getStr("edit_time");

                                // The zone and the typed account are stored separately here, not
                                // as the joined string that was sent.
                                Utils.setLoginedData(user.username, zone, account, password);

                                //保存用户数据到本地数据库
                                UserDAO userDAO = UserDAO.getInstance();
                                // The user is saved locally before the success event is posted and
                                // MainActivity is started.
                                userDAO.saveUser(user);

                                // 通知其它登录成功
                                Event event = new Event();
                                event.action = Const.LOGIN_EVENT_LOGIN_SUCCESS;
                                EventBus.getDefault().post(event);

                                Intent intent = new Intent(Utils.getContext(), MainActivity.class);
                                startActivity(intent);
                                //预加载人物头像
                                ImageUtils.preloadImage(Utils.getServerImagesUrl() + user.avatar);

                                // The login screen is closed through ActivityManager after
                                // MainActivity has been started.
                                ActivityManager.getInstance().finishActivity();
                            }
                        } else if(data.equals("fail")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toaster.show(R.string.login_toast_login_fail);
                                }
                            });
                        } else if(data.equals("mobile_error")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toaster.show(R.string.login_toast_mobile_error);
                                }
                            });
                        } else if (data.equals("pwd_error")) {
                            Toaster.show(R.string.login_toast_password_error);
                        }
                        // Runs after every result branch, so the dialog is hidden whether login
                        // succeeded or not.
                        showLoading(false);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // The exception text is shown to the user as the toast.
                        showLoading(false);
                        //显示错误Toast
                        Toaster.show(ex.toString());
                        System.out.println("-------发送错误-----ex:"+ex.toString());
                        showLoading(false);
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        showLoading(false);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toaster.show("取消发送");
                            }
                        });
                        System.out.println("-------发送取消-----cex:"+cex.toString());
                        showLoading(false);
                    }

                    @Override
                    public void onFinished() {
                        System.out.println("-------发送完成-----");
                        // Hides the dialog again at the end of the request, whichever of the
                        // callbacks above ran.
                        showLoading(false);
                    }
                });
    }

    private void initPopupWindow() {
        // The popup is created once, wrapping the zone ListView, at 130×300 dp converted to
        // pixels; later taps reuse it.
        if (pWindow == null) {
            // 创建一个PopuWidow对象
            pWindow = new PopupWindow(mLvListView, DensityUtils.dip2px(this, 130), DensityUtils.dip2px(this, 300));
        }

        // 设置允许在外点击消失
        pWindow.setOutsideTouchable(true);
        // 使其聚集,获取焦点
        pWindow.setFocusable(true);

        ColorDrawable dw = new ColorDrawable(0xA2B5CD);
        pWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_input_bg));
        // The list drops down anchored below the zone text.
        pWindow.showAsDropDown(tv_zone);}

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
