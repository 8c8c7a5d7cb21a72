/*
 * Shows a map screen that can follow the device's own position, upload a one-off clock-in fix,
 * draw and animate one user's trail, show clock-in records or a list of users, and show a fixed
 * center point. The integer state selects the active view: changeState sets it and wipes markers,
 * stored points and overlays, and onLocationChanged acts only while state is 0. Device fixes come
 * from an AMapLocationClient created lazily by initLocation. The other views are driven by
 * BlLocationManager requests whose results arrive as EventBus events in onMessageEvent. Both paths
 * feed addUserMarker, which adds avatar markers once Glide delivers the bitmap, and
 * moveCameraToShowAllMarkers, which frames the points held in allLatlngs.
 */
package com.elbelor.location;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapException;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.GroundOverlayOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.hjq.language.MultiLanguages;
import com.hjq.toast.Toaster;
import com.elbelor.Const.ActivityManager;
import com.elbelor.Const.Const;
import com.elbelor.R;
import com.elbelor.main.BaseActivity;
import com.elbelor.permission.PermissionUtil;
import com.elbelor.user.CheckPermission;
import com.elbelor.user.User;
import com.elbelor.user.UserDAO;
import com.elbelor.user.UserManager;
import com.elbelor.util.DateUtil;
import com.elbelor.util.Event;
import com.elbelor.util.Utils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the map's LocationSource, so the map calls activate and deactivate. It is also the
 * location client's listener, so fixes arrive in onLocationChanged.
 */
public class BlMapActivity extends BaseActivity implements
        LocationSource, AMapLocationListener {
    private AMap aMap;
    private MapView mapView;
    /**
     * Listener handed in by the map through activate; onLocationChanged ignores fixes while it is
     * null, for example after deactivate.
     */
    private OnLocationChangedListener mListener;
    /**
     * Created only by initLocation and set back to null whenever permission or location services
     * are found off, so null here means no fixes are being requested.
     */
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private CustomInfoWindowAdapter infoWindowAdapter;

    // 是否第一次定位
    private boolean mFirstFix = false;
    private Circle mCircle;

    private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    private static final int FILL_COLOR = Color.argb(10, 0, 0, 180);

    private SensorEventHelper mSensorHelper;
    /**
     * Markers added by addUserMarker, each tagged through setObject with its username;
     * startMoveMarker animates the first one and changeState removes them all.
     */
    private List<Marker> markers = new ArrayList<>();
    private TextView mLocationErrText;

    /**
     * Points behind the current view: moveCameraToShowAllMarkers frames them, drawPath and
     * startMoveMarker walk them in order, and the event handlers replace the whole list.
     */
    private List<BlLocation> allLatlngs = new ArrayList<>();
    /**
     * 0 follows the device, 1 shows one trail, 2 shows a list of users, 3 shows clock-in records
     * and 4 shows the fixed center; only changeState and the first initMap call set it.
     */
    private int state = 0;
    /**
     * Set to 1 so that the next successful fix is uploaded as a clock-in; onLocationChanged resets
     * it to 0 after the upload or after a failed fix.
     */
    private int clock_in = 0;
    private ValueAnimator animator;
    private TextView titleView;
    private String mLanguage;
    /**
     * Request code sent with the fallback permission request and matched in
     * onRequestPermissionsResult.
     */
    private final int PERMISSIONS_REQUEST_LOCATION = 400;

    /**
     * Starts this activity from any Context.
     */
    public static void open(Context context, String mChatName) {
        Intent intent = new Intent(context, BlMapActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onMessageEvent only receives events
        // while the activity exists.
        EventBus.getDefault().register(this);

        // Read before initMap because setUpMap picks the map language from it.
        mLanguage = MultiLanguages.getAppLanguage(this).getLanguage();

        setContentView(R.layout.map_activity);
        initActionBarView();
        mapView = (MapView) findViewById(R.id.map);
        // The MapView receives onCreate before initMap asks it for its AMap.
        mapView.onCreate(savedInstanceState);
        try {
            initMap();
        } catch (AMapException e) {
            e.printStackTrace();
        }

        ImageView btn_current_location = findViewById(R.id.btn_current_location);
        btn_current_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In tracking mode the button only re-arms recentering, so the camera jumps on the
                // next fix rather than at once.
                if (state == 0) {
                    ismFirstFix = true;
                }
                // In center mode it reframes the stored point; the other states do nothing on this
                // button.
                if (state == 4){
                    moveCameraToShowAllMarkers();
                }


            }
        });

        // Asks for permission if needed, and starts the location client when permission and
        // location services are already on.
        checkLocationPermission(true);

    }

    /**
     * Returns true only when GPS or network location is on and fine or coarse permission is
     * granted, creating the client if none exists. In every other case it destroys any running
     * client, shows a toast and returns false. With the flag set it also asks for permission,
     * falling back to a system request with PERMISSIONS_REQUEST_LOCATION when the helper reports
     * refused permissions.
     */
    private boolean checkLocationPermission(boolean showToastandGetPermission) {
        if (isLocationEnabled(BlMapActivity.this)) {
            // Permission counts as missing only when neither the fine nor the coarse permission is
            // granted.
            if (ActivityCompat.checkSelfPermission(BlMapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(BlMapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                if (mlocationClient != null) {
                    mlocationClient.stopLocation();
                    mlocationClient.onDestroy();
                    mlocationClient = null;
                    mLocationOption = null;
                }
                if (showToastandGetPermission) {
                    PermissionUtil.checkPermission(BlMapActivity.this, PermissionUtil.LOCATION_PERMISSIONS, new PermissionUtil.permissionInterface() {
                        @Override
                        public void success() {
                            // Permission is accept
                            System.out.println("----------BlMapActivity-------获取权限成功");
                            try {
                                // mListener may still be null if the map has not called activate
                                // yet; fixes are then dropped by onLocationChanged.
                                initLocation(mListener);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void fail(List<String> permission) {
                            String[] permission_array = permission.toArray(new String[permission.size()]);
                            PermissionUtil.requestContactsPermissions(BlMapActivity.this, permission_array, PERMISSIONS_REQUEST_LOCATION);

                        }
                    });
                }
                // Shown whether or not the flag started a permission request.
                Toaster.show(R.string.location_app_positioning_unauthorized);
                return false;
            } else {
                if (mlocationClient == null) {

                    initLocation(mListener);
                }
                return true;
            }

        } else {
            if (mlocationClient != null) {
                mlocationClient.stopLocation();
                mlocationClient.onDestroy();
                mlocationClient = null;
                mLocationOption = null;
            }
            Toaster.show(R.string.location_location_switch_close);
            return false;
        }

    }

    /**
     * Fills the custom action bar view with a title, a back button that finishes through
     * ActivityManager, and a menu button. The popup is rebuilt on each click, so the all-users
     * item's visibility follows CheckPermission at that moment.
     */
    private void initActionBarView() {
        ActionBar bar = getSupportActionBar();
        titleView = bar.getCustomView().findViewById(R.id.title);
        titleView.setText(getResources().getString(R.string.location_map_title));
        ImageButton leftButton = bar.getCustomView().findViewById(R.id.left_btn1);
        leftButton.setBackground(getResources().getDrawable(R.drawable.icon_back));
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.getInstance().finishActivity();
            }
        });

        ImageButton menuButton = bar.getCustomView().findViewById(R.id.right_btn1);
        menuButton.setBackground(getResources().getDrawable(R.drawable.icon_menu));
        menuButton.setVisibility(View.VISIBLE);

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(BlMapActivity.this, v);
                popupMenu.inflate(R.menu.location_nav_menu);
                MenuItem menuItem_clock_in = popupMenu.getMenu().findItem(R.id.location_menu_clock_in);
                MenuItem menuItem_all_users = popupMenu.getMenu().findItem(R.id.location_menu_all_users);
                MenuItem menuItem_bolaaw_center = popupMenu.getMenu().findItem(R.id.location_menu_bolaaw_center);
                if (CheckPermission.checkCanSeeLocation()) {
                    menuItem_all_users.setVisible(true);
                } else {
                    menuItem_all_users.setVisible(false);
                }
                popupMenu.setOnMenuItemClickListener(item -> {
                    int i = item.getItemId();
                    if (i == R.id.location_menu_current_location) {
                        System.out.println("------点击current_location----------");
                        // With the flag false no permission request is made; the user only sees
                        // the toast and the current view stays as it is.
                        if (!checkLocationPermission(false)){
                            return true;
                        }
                        titleView.setText(R.string.location_menu_current_location);
                        // Re-armed before changeState, so the first fix after the map is cleared
                        // recenters the camera.
                        ismFirstFix = true;
                        changeState(0);
                        return true;
                    } else if (i == R.id.location_menu_clock_in) {
                        System.out.println("------点击clock_in----------");
                        if (!checkLocationPermission(false)){
                            return true;
                        }
                        titleView.setText(R.string.location_menu_current_location);
                        // changeState resets state to 0 so onLocationChanged accepts fixes again,
                        // and clock_in is set after it. initLocation only creates a client if none
                        // exists, so with a running client the upload happens on its next regular
                        // fix.
                        changeState(0);
                        clock_in = 1;
                        initLocation(mListener);
                        return true;
                    } else if (i == R.id.location_menu_all_users) {
                        System.out.println("------点击all_users----------");
                        titleView.setText(R.string.location_menu_all_users);
                        // Only the request is made here; markers appear when a result event
                        // reaches onMessageEvent.
                        BlLocationManager.getInstance().getAllUserLastDayTrail();
                        return true;
                    }else if (i == R.id.location_menu_bolaaw_center) {
                        System.out.println("------点击bolaaw_center----------");
                        titleView.setText(R.string.bolaaw_center);
                        // State 4 makes onLocationChanged ignore device fixes while the center is
                        // shown.
                        changeState(4);
                        try {
                            initBolaawCenter();
                        } catch (AMapException e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                    // Unknown items are reported as not handled.
                    return false;
                });
                popupMenu.show();
            }
        });
    }

    /**
     * Runs on every onCreate and onResume. The AMap is fetched and configured only once, and state
     * is reset to 0 at that time, while the sensor listener is registered and the error text
     * hidden on each call.
     */
    private void initMap() throws AMapException {
        if (aMap == null) {
            state = 0;
            aMap = mapView.getMap();
            setUpMap();
        }
        if (mSensorHelper == null) {
            mSensorHelper = new SensorEventHelper(this);
        }

        mSensorHelper.registerSensorListener();
        mLocationErrText = (TextView) findViewById(R.id.location_errInfo_text);
        mLocationErrText.setVisibility(View.GONE);
    }

    /**
     * Routes the my-location layer through this activity as LocationSource and enables it, which
     * lets the map call activate. The map language follows the app language only for zh and en;
     * any other language keeps the map's default.
     */
    private void setUpMap() {
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        infoWindowAdapter = new CustomInfoWindowAdapter(this);
        aMap.setInfoWindowAdapter(infoWindowAdapter);
        aMap.getUiSettings().setZoomControlsEnabled(true);
        aMap.getUiSettings().setZoomGesturesEnabled(true);
        aMap.getUiSettings().setCompassEnabled(false);

        if ("zh".equals(mLanguage)) {
            aMap.setMapLanguage("zh_cn");

        } else if ("en".equals(mLanguage)) {
            aMap.setMapLanguage("en");

        }
    }


    /**
     * activate is also called directly with the saved listener, so a client destroyed earlier, for
     * example when permission was missing, is recreated once permission is granted.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        try {
            initMap();
        } catch (AMapException e) {
            e.printStackTrace();
        }
        if (mSensorHelper != null) {
            mSensorHelper.registerSensorListener();
        }
        activate(mListener);
        System.out.println("---------onResume----------");
    }

    /**
     * Only the sensor listener is stopped; the location client keeps running while paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mSensorHelper != null) {
            mSensorHelper.unRegisterSensorListener();
        }
        System.out.println("---------onPause----------");
    }


    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }


    /**
     * When true, the next successful fix moves the camera to it at zoomlevel and clears the flag;
     * it starts true so the first fix centers the map.
     */
    private boolean ismFirstFix = true;
    /**
     * Zoom used whenever the camera centers on a single point.
     */
    private int zoomlevel = 16;

    /**
     * Handles device fixes only in state 0. A fix with error code 0 becomes a BlLocation for the
     * current username, gets a marker, is uploaded if a clock-in is pending, moves every marker to
     * the new position and recenters once if requested. Any other error code shows the error text
     * and cancels a pending clock-in with a toast.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (state > 0) {// 0-当前位置
            return;
        }
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {
                mLocationErrText.setVisibility(View.GONE);
                LatLng location = new LatLng(amapLocation.getLatitude(),
                        amapLocation.getLongitude());
                BlLocation blLocation = new BlLocation(amapLocation);
                blLocation.setLocation(location);
                blLocation.setUsername(Utils.getUsername());
                // addUserMarker returns early once this user's marker exists, so later fixes move
                // that marker in the loop below instead of adding new ones.
                addUserMarker(blLocation);

                if (clock_in == 1) {
                    // The flag is copied onto the record before upload and reset right after, so
                    // one menu tap uploads one fix.
                    blLocation.setClock_in(clock_in);
                    //上传位置信息到web端
                    BlLocationManager.getInstance().saveLocationToWeb(blLocation);
                    clock_in = 0;
                }
                if (!markers.isEmpty()) {
                    for (Marker marker : markers) {
                        marker.setPosition(location);
                    }
                }
                if (ismFirstFix) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, zoomlevel));
                    ismFirstFix = false;
                }
            } else {
                // The message keeps the SDK's error code and info so the cause is visible on
                // screen and in the log.
                String errText = "定位失败," + amapLocation.getErrorCode() + ": "
                        + amapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
                if (clock_in == 1) {
                    Toaster.show(R.string.location_clock_in_fail);
                    clock_in = 0;
                }
                mLocationErrText.setVisibility(View.VISIBLE);
                mLocationErrText.setText(errText);
            }
        }
    }

    /**
     * Called by the map once the location layer is enabled, and again from onResume. It saves the
     * listener and starts a client if permission is granted and none exists; without permission
     * any client is destroyed and no fixes are requested.
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        System.out.println("---------activate----------");
        mListener = listener;
        if (ActivityCompat.checkSelfPermission(BlMapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(BlMapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {

            if (mlocationClient != null) {
                mlocationClient.stopLocation();
                mlocationClient.onDestroy();
                mlocationClient = null;
                mLocationOption = null;
            }

        } else {
            if (mlocationClient == null) {
                initLocation(listener);
            }

        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_REQUEST_LOCATION:
                // Only grantResults[0] is checked; if it is granted the client is created with the
                // current map listener.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        initLocation(mListener);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
        }
    }

    /**
     * Called after changeState(4) has emptied the map and the lists. It stores one fixed point in
     * allLatlngs and adds a marker there whose icon is the label bitmap from createTextBitmap. It
     * then centers the camera on that point at zoomlevel, because a single stored point takes the
     * newLatLngZoom path.
     */
    private void initBolaawCenter() throws AMapException {
        allLatlngs.clear();

        BlLocation blLocation = new BlLocation("GPS");
        blLocation.setLocation(new LatLng(22.68814, 114.04277));
        allLatlngs.add(blLocation);

        LatLng southwest = new LatLng(blLocation.getLocation().latitude - 0.00004, blLocation.getLocation().longitude - 0.00005);
        LatLng northeast = new LatLng(blLocation.getLocation().latitude + 0.00004, blLocation.getLocation().longitude + 0.00005);
        LatLngBounds bounds = new LatLngBounds(southwest, northeast);
        GroundOverlayOptions groundOverlayOptions = new GroundOverlayOptions()
                .positionFromBounds(bounds)
                .image(BitmapDescriptorFactory.fromResource(R.drawable.bolaaw_center_icon))
                .zIndex(1); // 设置悬浮层的层级

        Bitmap big_icon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.bolaaw_center_icon),
                50, 40, false);
        BitmapDescriptor textDescriptor = BitmapDescriptorFactory.fromBitmap(createTextBitmap(getString(R.string.bolaaw_center)));
        MarkerOptions markerOptions = new MarkerOptions()
                .position(blLocation.getLocation())
                .icon(textDescriptor)
                .zIndex(1);// 设置文本标签的层级
        MarkerOptions markerOptions2 = new MarkerOptions()
                .position(new LatLng(blLocation.getLocation().latitude - 0.00006, blLocation.getLocation().longitude))
                .zIndex(2);

        // 添加文本标签到地图中
        aMap.addMarker(markerOptions);

        moveCameraToShowAllMarkers();
    }

    /**
     * Builds a marker icon with the launcher logo scaled to 50 by 50 at the top and the text below
     * it. Text width is estimated at 20 px per character, or for en at 20 px per pair of
     * characters using integer division, so a 5-letter en text gets 40 px. The bitmap is icon
     * width plus text width wide and 20 px taller than the icon.
     */
    public Bitmap createTextBitmap(String text) {
        // 获取原始图标的 Bitmap
        Bitmap originalIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_logo); // 原始图标资源
        // 调整图标大小
        int desiredWidth = 50; // 调整后的图标宽度
        int desiredHeight = 50; // 调整后的图标高度
        Bitmap resizedIcon = Bitmap.createScaledBitmap(originalIcon, desiredWidth, desiredHeight, false);

        // 计算 Bitmap 的宽度和高度
        int width = resizedIcon.getWidth();
        int height = resizedIcon.getHeight();


        // For a 4-character zh label: textLength is 80, the bitmap is 130 by 70, and since 50 is
        // not more than 80 the icon is drawn 15 px from the left.
        int textLength = text.length() * 20;
        if ("en".equals(mLanguage)) {
            textLength = text.length() / 2 * 20;
        }
        height += 20; // 添加额外空间以容纳文本

        // 创建 Bitmap 对象，宽度加上文本宽度
        Bitmap iconWithText = Bitmap.createBitmap(width + textLength, height, resizedIcon.getConfig());

        // 绘制调整大小后的图标到 Bitmap 上
        Canvas canvas = new Canvas(iconWithText);
        if (width > textLength) {
            // 图标宽度大于文本宽度，图标靠左绘制
            canvas.drawBitmap(resizedIcon, 0, 0, null);
        } else {
            // 文本宽度大于图标宽度，图标居中绘制
            int leftMargin = (textLength - width) / 2;
            canvas.drawBitmap(resizedIcon, leftMargin, 0, null);
        }


        // 创建文本的 Paint 对象
        Paint textPaint = new Paint();
        textPaint.setColor(Color.parseColor("#013a69"));
        textPaint.setTextSize(20);
        textPaint.setAntiAlias(true);

        // 计算文本的起始位置
        Rect textBounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // Text narrower than the icon is offset by half the difference; wider text starts at the
        // left edge. y equal to height puts the text baseline on the bitmap's bottom edge.
        int x = (width > textLength) ? (width - textLength) / 2 : 0;
        int y = height;

        // 在 Bitmap 上绘制文本
        canvas.drawText(text, x, y, textPaint);

        return iconWithText;
    }



    /**
     * Stores the listener and, only when no client exists, makes the SDK privacy calls and builds
     * a client with address lookup in high-accuracy mode. It then registers this activity as the
     * client's listener and starts it. An existing client is left untouched, so calling this again
     * neither restarts nor reconfigures locating.
     */
    private void initLocation(OnLocationChangedListener listener) {
        mListener = listener;
        if (mlocationClient == null) {
            try {
                // The privacy show and agree calls are made before the client is constructed.
                AMapLocationClient.updatePrivacyShow(this, true, true);
                AMapLocationClient.updatePrivacyAgree(this, true);
                mlocationClient = new AMapLocationClient(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mLocationOption = new AMapLocationClientOption();
            // true表示需要逆地理编码信息
            mLocationOption.setNeedAddress(true);
            // 设置定位监听
            mlocationClient.setLocationListener(this);
            // 设置为高精度定位模式
            mLocationOption
                    .setLocationMode(AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            // 开始定位
            mlocationClient.startLocation();
        }
    }


    /**
     * Called by the map when its location layer no longer needs fixes; mLocationOption is left as
     * is and the next initLocation replaces it.
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * 往地图上添加一个圆
     */
    private void addCircle(LatLng latlng, double radius) {
        // The circle gets a 1 px STROKE_COLOR outline and a FILL_COLOR interior. mCircle then
        // refers to this circle, and an earlier circle stays on the map.
        CircleOptions options = new CircleOptions();
        options.strokeWidth(1);
        options.fillColor(FILL_COLOR);
        options.strokeColor(STROKE_COLOR);
        options.center(latlng);
        options.radius(radius);
        mCircle = aMap.addCircle(options);
    }

    /**
     * Adds a round avatar marker for the record's user. In every state except 3, a user who
     * already has a marker is skipped, while state 3 allows one marker per clock-in record. When
     * the local user record has a null or empty username, the user is requested from the server
     * instead.
     */
    private void addUserMarker(BlLocation location) {
        for (Marker marker : markers) {
            if (marker.getObject().equals(location.getUsername()) && state != 3) {
                return;
            }
        }
        User user = UserDAO.getInstance().getUserByUsername(location.getUsername());

        if (user.username != null && !user.username.isEmpty()) {
            MarkerOptions options = new MarkerOptions();
            options.anchor(0.5f, 0.5f);
            options.position(location.getLocation());
            // The avatar loads asynchronously (the default one when the user's can't be loaded), so
            // the marker exists only once onResourceReady runs. The markers list therefore grows
            // after this method returns.
            RequestBuilder<Bitmap> requestBuilder = Glide.with(context)
                    .asBitmap()
                    .circleCrop(); //这里需要使用 circleCrop 转换器
            // The image URL is the server image base joined with the stored avatar path; if
            // loading fails, the default avatar goes through the same circle crop.
            requestBuilder.load(Utils.getServerImagesUrl() + user.avatar)
                    .error(Glide.with(context).asBitmap().circleCrop().load(R.drawable.default_avatar))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // Scaled to 50 by 50 whatever the source size.
                            BitmapDescriptor bitmapDescriptor =
                                    BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(resource, 50, 50, false));
                            options.icon(bitmapDescriptor);
                            Marker marker = aMap.addMarker(options);
                            if (user.nickname != null) {
                                marker.setTitle(user.nickname);
                            }
                            marker.setSnippet("");
                            // In clock-in mode the snippet holds the record time as yyyy-MM-dd
                            // HH:mm:ss, which keeps several markers of one user apart for the
                            // click handler below.
                            if (state == 3) {
                                marker.setSnippet(DateUtil.timeMillisToDateStr(location.getTime() + "", "yyyy-MM-dd HH:mm:ss"));
                            }

                            marker.setObject(user.username);
                            markers.add(marker);
                            // The listener is replaced with each new marker, but every instance
                            // reads the shared markers list, so the last one set covers all
                            // markers. A click toggles the info window of markers whose username
                            // and snippet match the clicked one and hides every other info window;
                            // returning true consumes the click.
                            aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
                                @Override
                                public boolean onMarkerClick(Marker clickMarker) {
                                    for (Marker marker1 : markers) {
                                        if (clickMarker.getObject().equals(marker1.getObject())
                                                && clickMarker.getSnippet().equals(marker1.getSnippet())) {
                                            if (clickMarker.isInfoWindowShown()) {
                                                clickMarker.hideInfoWindow();
                                            } else {
                                                clickMarker.showInfoWindow();
                                            }
                                        } else {
                                            marker1.hideInfoWindow();
                                        }
                                    }
                                    return true;
                                }
                            });
                            // Reframes after each avatar arrives, using the stored points rather
                            // than the markers.
                            moveCameraToShowAllMarkers();
                        }
                    });

        } else {
            UserManager.getInstance().getUserFromWeb(location.getUsername(), "Location");
        }

    }

    /**
     * Frames allLatlngs, not the markers. Nothing happens when the list is empty, one point is
     * centered at zoomlevel without animation, and several points are animated into view with 50
     * px padding around their bounds.
     */
    private void moveCameraToShowAllMarkers() {

        if (!allLatlngs.isEmpty()) {
            if (allLatlngs.size() == 1) {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(allLatlngs.get(0).getLocation(), zoomlevel));
            } else {

                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (BlLocation loc : allLatlngs) {
                    builder.include(loc.getLocation());
                }
                LatLngBounds bounds = builder.build();
                // 设置地图的显示范围
                aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
            }
        }
    }

    /**
     * Draws the stored points as a blue 10 px polyline in list order, then frames them.
     */
    private void drawPath() {
        List<LatLng> latLngList = new ArrayList<>();
        for (BlLocation blLocation : allLatlngs) {
            latLngList.add(blLocation.getLocation());
        }
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.color(Color.BLUE); // 设置线条颜色
        polylineOptions.width(10); // 设置线条宽度
        polylineOptions.addAll(latLngList); // 添加路线的点坐标列表

        // 将路线添加到地图上
        aMap.addPolyline(polylineOptions);

        //显示所有标记点
        moveCameraToShowAllMarkers();
    }

    /**
     * Runs on the main thread, so it can touch the map and views directly, and each action is
     * checked on its own. Handlers that switch view call changeState before assigning allLatlngs,
     * because changeState clears that list and would otherwise empty the list just received.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (event.action.equals(Const.LOCATION_LOCATION_SWITCH)) {
            // Toggles an existing client only; with no client the switch event is ignored.
            boolean locationAllow = (boolean) event.obj;
            if (mlocationClient != null) {
                if (locationAllow) {
                    mlocationClient.startLocation();
                } else {
                    mlocationClient.stopLocation();
                }
            }
        }
        // Creates the client when permission is reported from elsewhere, unless one already
        // exists.
        if (event.action.equals(Const.LOCATION_LOCATION_AUTHORIZED)
                && mlocationClient == null) {

            initLocation(mListener);

        }
        // Retries addUserMarker for every stored point whose username equals event.data, so points
        // skipped for lack of local user data can get a marker.
        if (event.action.equals(Const.LOCATION_GET_USER_IFNO_FINISH)) {
            String chatName = event.data;
            for (BlLocation location : allLatlngs) {
                if (location.getUsername().equals(chatName)) {
                    addUserMarker(location);
                }
            }
        }

        if (event.action.equals(Const.LOCATION_GET_USER_LOCATION_FINISH)) {
            // An empty result keeps the current view and only shows a toast.
            if (event.list.size() == 0) {
                Toaster.show(R.string.location_current_day_no_datas);
                return;
            }
            changeState(1);
            allLatlngs = event.list;
            // Only the first point gets a marker; with more points the path is drawn and that
            // marker is animated along it.
            addUserMarker(allLatlngs.get(0));
            if (allLatlngs.size() > 1) {
                drawPath();
                //沿轨迹移动标记
                startMoveMarker();
            }
        }

        if (event.action.equals(Const.LOCATION_GET_USER_CLOCK_IN_FINISH)) {
            if (event.list.size() == 0) {
                Toaster.show(R.string.location_current_day_no_clock_in);
                return;
            }
            titleView.setText(R.string.location_user_clock_in_location);
            // State 3 lets addUserMarker add one marker per record, even for the same user.
            changeState(3);
            allLatlngs = event.list;
            for (BlLocation location : allLatlngs) {
                addUserMarker(location);
            }
        }

        if (event.action.equals(Const.LOCATION_GET_USER_ALL_CLOCK_IN)) {
            if (event.list.size() == 0) {
                Toaster.show(R.string.location_no_clock_in);
                return;
            }
            // No changeState here: the map keeps its view while allLatlngs holds the records that
            // mark selectable days and supply the username.
            allLatlngs = event.list;
            //弹出日期选择器，显示所有有打卡记录的天数   DatePicker
            List<Calendar> availableDays = new ArrayList<>();
            for (BlLocation location : allLatlngs) {
                // Each record's time becomes a selectable day in the device time zone.
                Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
                calendar.setTimeInMillis(location.getTime());
                availableDays.add(calendar);
            }
            // The picker opens on today's date.
            Calendar calendar = Calendar.getInstance();
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                            //拼接标准日期格式 yyyy-MM-dd
                            String monthStr = (monthOfYear + 1) + "";
                            String dayOfMonthStr = dayOfMonth + "";
                            // Builds yyyy-MM-dd from the zero-based month: a monthOfYear of 2
                            // gives "03" and a dayOfMonth of 5 gives "05". The request uses the
                            // first stored record's username.
                            String date = year + "-" + ((monthOfYear + 1 < 10) ? ("0" + monthStr) : monthStr)
                                    + "-" + ((dayOfMonth < 10) ? ("0" + dayOfMonthStr) : dayOfMonthStr);

                            // 处理选定的日期
                            BlLocationManager.getInstance().getUserOnDayClockIn(allLatlngs.get(0).getUsername(), date);
                        }

                    },
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            );


            // Only days that have records can be picked.
            datePickerDialog.setSelectableDays(availableDays.toArray(new Calendar[availableDays.size()]));
            datePickerDialog.setAccentColor(getResources().getColor(R.color.app_action_bar));

            datePickerDialog.show(getSupportFragmentManager(), "Datepickerdialog");

        }

        if (event.action.equals(Const.LOCATION_GET_USER_ALL_TRAIL)) {
            if (event.list.size() == 0) {
                Toaster.show(R.string.location_no_trail);
                return;
            }
            // Same flow as the clock-in picker, except that the chosen date requests that user's
            // trail for the day.
            allLatlngs = event.list;
            //弹出日期选择器，显示所有有轨迹记录的天数   DatePicker
            List<Calendar> availableDays = new ArrayList<>();
            for (BlLocation location : allLatlngs) {
                Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
                calendar.setTimeInMillis(location.getTime());
                availableDays.add(calendar);
            }
            Calendar calendar = Calendar.getInstance();
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                            //拼接标准日期格式 yyyy-MM-dd
                            String monthStr = (monthOfYear + 1) + "";
                            String dayOfMonthStr = dayOfMonth + "";
                            String date = year + "-" + ((monthOfYear + 1 < 10) ? ("0" + monthStr) : monthStr)
                                    + "-" + ((dayOfMonth < 10) ? ("0" + dayOfMonthStr) : dayOfMonthStr);

                            // 处理选定的日期
                            BlLocationManager.getInstance().getUserOnDayTrail(allLatlngs.get(0).getUsername(), date);
                        }

                    },
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            );


            datePickerDialog.setSelectableDays(availableDays.toArray(new Calendar[availableDays.size()]));
            datePickerDialog.setAccentColor(getResources().getColor(R.color.app_action_bar));

            datePickerDialog.show(getSupportFragmentManager(), "Datepickerdialog");

        }

        if (event.action.equals(Const.LOCATION_GET_ALL_USER_LOCATION_FINISH)) {
            // Switches to state 2 and requests a marker for each returned record; with no empty
            // check, an empty list leaves a cleared map.
            changeState(2);
            allLatlngs = event.list;
            for (BlLocation location : allLatlngs) {
                addUserMarker(location);
            }
        }

        if (event.action.equals(Const.LOCATION_REAL_TIME_POSITION)) {

        }

    }

    /**
     * Animates the first marker along allLatlngs over 5000 ms. The animator's 0-to-1 value goes
     * through interpolatePath, so each segment gets an equal share of time whatever its length;
     * with 5 points, each of the 4 segments takes 1250 ms.
     */
    private void startMoveMarker() {
        // 收集轨迹点坐标
        List<LatLng> latLngs = new ArrayList<>();
        for (BlLocation blLocation : allLatlngs) {
            latLngs.add(blLocation.getLocation());
        }
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(5000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();

                // 根据fraction在轨迹点列表中插值得到当前位置
                LatLng newPosition = interpolatePath(fraction, latLngs);


                // The avatar marker may not exist yet because it is added when Glide finishes;
                // until then, updates are skipped.
                if (markers.size() > 0) {
                    markers.get(0).setPosition(newPosition);
                }
            }
        });

        animator.start();
    }

    /**
     * Sets the new mode and wipes the view: every marker is removed and forgotten, stored points
     * are cleared, and aMap.clear removes remaining overlays such as polylines.
     */
    private void changeState(int tmp_state) {
        this.state = tmp_state;
        for (int i = 0; i < markers.size(); i++) {
            markers.get(i).remove();
        }
        markers.clear();
        allLatlngs.clear();
        if (animator != null) {
            animator.removeAllListeners();
        }

        aMap.clear();
    }

    /**
     * Maps a fraction from 0 to 1 onto the path with equal time per segment. With 3 points and
     * fraction 0.75, startIndex is 1, endIndex is 2 and the result lies halfway between points 1
     * and 2. A one-point path returns that point; callers only animate lists of more than one
     * point.
     */
    private LatLng interpolatePath(float fraction, List<LatLng> path) {
        int numPoints = path.size();
        int startIndex = (int) (fraction * (numPoints - 1));
        int endIndex = startIndex + 1;
        if (endIndex >= numPoints) {
            endIndex = numPoints - 1;
        }
        LatLng startPoint = path.get(startIndex);
        LatLng endPoint = path.get(endIndex);
        // The offset from the segment start is rescaled by numPoints - 1 to span the whole
        // segment. At fraction 1.0 both indices point at the last point, so the result is exactly
        // that point.
        double lat = startPoint.latitude + (endPoint.latitude - startPoint.latitude) * (fraction * (numPoints - 1) - startIndex);
        double lng = startPoint.longitude + (endPoint.longitude - startPoint.longitude) * (fraction * (numPoints - 1) - startIndex);
        return new LatLng(lat, lng);
    }

    /**
     * True when either the GPS or the network provider is enabled; a provider whose check throws
     * counts as disabled.
     */
    public boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = false;
        boolean networkEnabled = false;

        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
        }

        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
        }

        return gpsEnabled || networkEnabled;
    }

    /**
     * Unregisters from EventBus so no event reaches the finished activity, then releases the map
     * view and any location client.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mapView.onDestroy();
        if (null != mlocationClient) {
            mlocationClient.onDestroy();
        }
    }

}
