/*
 * Turns Android telephony state into AmapCell lists and network-type codes for the
 * ITelephonyManager interface. Cell updates arrive three ways: the PhoneStateListener subclass
 * registered by addCellStatusListener, the CellInfoCallback fired after requestCellUpdate on
 * Android 10 and later, and direct polling through getCellList. Every path builds its result with
 * buildCellList. The push paths share lastUpdateTime, so together they accept at most one event
 * per 500 ms, and they forward only non-empty lists to cellListener. The last SignalStrength seen
 * by the listener is kept and reused when cells are built from a legacy CellLocation.
 */
package com.amap.location.signal.impl.a;

import android.annotation.SuppressLint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.amap.location.signal.impl.b.c;
import com.amap.location.signal.impl.b.d;
import com.amap.location.signal.impl.b.e;
import com.amap.location.signal.impl.b.f;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.icecream.IcecreamHostUtils;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.cell.AmapCellListener;
import com.amap.location.support.signal.cell.ITelephonyManager;
import com.amap.location.support.util.ThreadUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class b implements ITelephonyManager {
    /**
     * Time, from AmapContext's platform status, of the last accepted push event. The callback and
     * both listener cell methods read and write it, so one throttle covers all of them.
     */
    private long lastUpdateTime = 0;
    private AmapCellListener cellListener;
    /**
     * Set on every onSignalStrengthsChanged call, including null ones, and read by buildCellList
     * when converting a CellLocation. It stays null until the listener first reports.
     */
    private SignalStrength lastSignalStrength;
    /**
     * Read once in the constructor from the cloud key sys_priorityNewApi, with false as the
     * default. When true, loadCellLocation skips the legacy CellLocation whenever a registered
     * CellInfo exists.
     */
    private boolean priorityNewApi = false;
    private TelephonyManager telephonyManager = e.b();
    private ConnectivityManager connectivityManager = e.c();

    public b() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Built only on API 29 and later, where CellInfoCallback and requestCellInfoUpdate
            // exist; below that the field stays null.
            cellInfoCallback = new TelephonyManager.CellInfoCallback() {
                @Override
                public void onCellInfo(List<CellInfo> cellInfo) {
                    // Throttle example: with lastUpdateTime 1000, a batch at 1300 is dropped (300
                    // < 500), while one at 1500 is accepted and moves lastUpdateTime to 1500.
                    if (AmapContext.getPlatformStatus().getCurrentTimeMillis() - lastUpdateTime < 500) {
                        return;
                    }
                    lastUpdateTime = AmapContext.getPlatformStatus().getCurrentTimeMillis();
                    CellLocation cellLocation = loadCellLocation(cellInfo);
                    List<AmapCell> cells = buildCellList(cellInfo, cellLocation);
                    // Empty results are not forwarded. The host signal is sent only when a
                    // listener is set, and only after the listener has been told.
                    if (cells != null && cells.size() > 0) {
                        if (cellListener != null) {
                            cellListener.onCellInfoChanged(cells);
                            IcecreamHostUtils.sendSignal(2L, cells);
                        }
                    }
                }
            };
        }
        // PhoneStateListener's default constructor binds to the creating thread's Looper. When the
        // handler thread manager reports no looper object here, the listener is created on the
        // work looper instead. In that case the field is set later and asynchronously, and an
        // addCellStatusListener call made before the post runs finds it null and returns false.
        if (AmapContext.getHandlerThreadManager().getMyLooperObject() == null) {
            AmapContext.getHandlerThreadManager().createHandler(AmapContext.getWorkLooper(), null).post(new Runnable() {
                @Override
                public void run() {
                    phoneStateListener = new CellStateListener();
                }
            });
        } else {
            phoneStateListener = new CellStateListener();
        }
        priorityNewApi = AmapCloudManager.getInstance().getCloud("sys_priorityNewApi", priorityNewApi);
    }

    /**
     * Registered and unregistered through telephonyManager.listen. It may be null right after
     * construction; see the constructor.
     */
    private PhoneStateListener phoneStateListener;
    private TelephonyManager.CellInfoCallback cellInfoCallback;

    @SuppressLint("MissingPermission")
    private CellLocation loadCellLocation(List<CellInfo> all) {
        // 定位时先判断一次定位权限，如果没权限不执行
        if (!c.a("android.permission.ACCESS_FINE_LOCATION")) {
            ALLog.w("syscellprd", "getCellLocation: no loc permission");
            return null;
        }

        try {
            //云控开关
            if (priorityNewApi && all != null && all.size() > 0) {
                for (CellInfo info : all) {
                    if (info != null && info.isRegistered()) {
                        return null;
                    }
                }
            }
            return telephonyManager.getCellLocation();
        } catch (Exception e) {
            ALLog.w("syscellprd", "", e);
        }
        return null;
    }

    /**
     * Concatenates cells converted from the CellInfo list with cells converted from the
     * CellLocation plus lastSignalStrength, in that order. Either source may be null and is then
     * skipped. The result is never null: with both inputs null it is an empty list. No
     * de-duplication is done between the two sources.
     */
    private List<AmapCell> buildCellList(List<CellInfo> cells, CellLocation cellLocation) {
        List<AmapCell> amapCellList = new ArrayList<>();
        if (cells != null) {
            List<AmapCell> amapCellsFromCellInfo = d.a(cells, getNetworkOperator());
            if (amapCellsFromCellInfo != null) {
                amapCellList.addAll(amapCellsFromCellInfo);
            }
        }
        if (cellLocation != null) {
            List<AmapCell> amapCellsFromCellLocation = d.a(cellLocation, lastSignalStrength, getNetworkOperator());
            if (amapCellsFromCellLocation != null) {
                amapCellList.addAll(amapCellsFromCellLocation);
            }
        }
        return amapCellList;
    }

    @SuppressLint("MissingPermission")
    @Override
    public boolean addCellStatusListener(AmapCellListener amapListener, AmapLooper amapLooper) {

        //如果缺少相关定位权限
        if (!c.a("android.permission.ACCESS_FINE_LOCATION")) {
            //记录日志
            ALLog.w("syscellprd", "addCellStatusListener: no loc permission");
            return false;
        }
        //定义一个是否注册成功的标志
        boolean registCellLister = false;
        //保存回调监听器
        this.cellListener = amapListener;
        try {
            //如果Sdk版本不低于Android 12，并且读取电话状态的权限没有被授权，则不监听小区信息
            int events = PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
                    | PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_CELL_INFO;
            // On API 31 and later without READ_PHONE_STATE, LISTEN_CELL_INFO is dropped from the
            // mask. Cell lists then come only through onCellLocationChanged, which fetches
            // getAllCellInfo itself.
            if (Build.VERSION.SDK_INT >= 31 && !c.a("android.permission.READ_PHONE_STATE")) {
                //记录日志
                ALLog.w("syscellprd", "no phone state");
                events = PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
                        | PhoneStateListener.LISTEN_CELL_LOCATION;
            }

            if (phoneStateListener != null) {
                //监听手机状态信息
                telephonyManager.listen(phoneStateListener, events);
                // True only when the listener exists and listen did not throw.
                registCellLister = true;
            }
        } catch (Exception e) {
            ALLog.w("syscellprd", "", e);
        }
        return registCellLister;
    }

    @SuppressLint("MissingPermission")
    @Override
    public List<AmapCell> getCellList() {
        if (!c.a("android.permission.ACCESS_FINE_LOCATION")) {
            ALLog.w("syscellprd", "getCellList: no loc permission");
            return new ArrayList<>();
        }
        try {
            List<CellInfo> allCellInfo = telephonyManager.getAllCellInfo();
            return buildCellList(allCellInfo, loadCellLocation(allCellInfo));
        } catch (SecurityException cell) {
            ALLog.w("syscellprd", "", cell);
        } catch (Exception e) {
            ALLog.w("syscellprd", "", e);
        }
        return null;
    }

    @Override
    public int getNetworkCoarseType() {
        try {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo == null) {
                return 0;
            }
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return 2;
            }
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return 1;
            }
        } catch (Exception e) {
            ALLog.w("syscellprd", "", e);
        }
        return 0;
    }

    @Override
    public int getNetworkFineType() {
        int networkCoarseType = getNetworkCoarseType();
        if (networkCoarseType == 2) {
            return 20;
        }
        if (networkCoarseType == 1) {
            int currentNetworkType;
            try {
                currentNetworkType = getNetworkType();
            } catch (Exception e) {
                ALLog.w("syscellprd", "", e);
                return 10;
            }
            switch (currentNetworkType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:// 2G
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case 16:
                    return 12;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:// 3G
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:// 3G
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:// 3G
                case 17:// 3G
                    return 13;
                case TelephonyManager.NETWORK_TYPE_LTE:// 4G
                case 18:
                case 19:
                    return 14;
                case TelephonyManager.NETWORK_TYPE_NR://5G
                    return 15;
                default:
                    return 17;
            }
        }
        return 10;
    }

    @Override
    public String getNetworkOperator() {
        String networkOperator = "";
        try {
            networkOperator = telephonyManager.getNetworkOperator();
        } catch (Throwable e) {
            ALLog.e("syscellprd", e);
        }
        return networkOperator;
    }

    @Override
    public int getNetworkType() {
        try {
            // Any exception yields NETWORK_TYPE_UNKNOWN, which getNetworkFineType sends to its
            // default branch.
            return telephonyManager.getNetworkType();
        } catch (Exception e) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
    }


    @Override
    public boolean isBadNetwork() {
        int networkType = getNetworkFineType();
        return networkType == 11 || networkType == 12;
    }

    @Override
    public boolean removeCellStatusListener(AmapCellListener amapListener) {
        if (!c.a("android.permission.ACCESS_COARSE_LOCATION")) {
            ALLog.w("syscellprd", "removeCellStatusListener: no loc permission");
            return false;
        }
        try {
            if (phoneStateListener != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception e) {
            ALLog.w("syscellprd", "", e);
            return true;
        }
        return true;
    }

    @SuppressLint("MissingPermission")
    @Override
    public boolean requestCellUpdate() {
        if (!c.a("android.permission.ACCESS_FINE_LOCATION")) {
            ALLog.w("syscellprd", "requestCellUpdate: no loc permission");
            return false;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                telephonyManager.requestCellInfoUpdate(ThreadUtils.customerExecutor, cellInfoCallback);
                return true;
            }
        } catch (Exception e) {
            ALLog.w("syscellprd", "", e);
        }
        return false;
    }

    /**
     * Receives the events selected in addCellStatusListener on the looper it was created with.
     * Both cell callbacks throttle on the calling thread, then hand the building work to the
     * execute method of f.a().
     */
    private class CellStateListener extends PhoneStateListener {
        @Override
        public void onCellInfoChanged(List<CellInfo> cells) {
            if (AmapContext.getPlatformStatus().getCurrentTimeMillis() - lastUpdateTime < 500) {
                return;
            }
            // The timestamp is updated before the work is queued, so a burst within 500 ms is
            // dropped even if the queued work has not run yet.
            lastUpdateTime = AmapContext.getPlatformStatus().getCurrentTimeMillis();
            f.a().execute(new Runnable() {
                @Override
                public void run() {
                    CellLocation cellLocation = loadCellLocation(cells);
                    List<AmapCell> amapCellList = buildCellList(cells, cellLocation);
                    if (amapCellList != null && amapCellList.size() > 0) {
                        if (cellListener != null) {
                            cellListener.onCellInfoChanged(amapCellList);
                            IcecreamHostUtils.sendSignal(2L, amapCellList);
                        }
                    }
                }
            });
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onCellLocationChanged(final CellLocation location) {
            if (AmapContext.getPlatformStatus().getCurrentTimeMillis() - lastUpdateTime < 500) {
                return;
            }
            lastUpdateTime = AmapContext.getPlatformStatus().getCurrentTimeMillis();
            f.a().execute(new Runnable() {
                @Override
                public void run() {
                    List<CellInfo> allCellInfo = null;
                    try {
                        allCellInfo = telephonyManager.getAllCellInfo();
                    } catch (SecurityException cell) {
                        ALLog.w("syscellprd", "", cell);
                    } catch (Exception e) {
                        ALLog.w("syscellprd", "", e);
                    }
                    List<AmapCell> amapCellList = buildCellList(allCellInfo, location);
                    if (amapCellList != null && amapCellList.size() > 0) {
                        if (cellListener != null) {
                            cellListener.onCellInfoChanged(amapCellList);
                            IcecreamHostUtils.sendSignal(2L, amapCellList);
                        }
                    }
                }
            });
        }

        @Override
        public void onDataConnectionStateChanged(int state) {
            // Forwarded without the state value.
            if (cellListener != null) {
                cellListener.onDataConnectionStateChanged();
            }
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            // Stored before the null check, so a null report clears the value used by later
            // CellLocation conversions.
            lastSignalStrength = signalStrength;
            if (signalStrength != null) {
                try {
                    if (cellListener == null) {
                        return;
                    }
                    // Level is 99 on API 29 and later. Earlier, it comes from the hidden getLteDbm
                    // method via reflection and falls back to 99 if the lookup or call fails. The
                    // GSM value passes through d.a, and the CDMA dBm is passed on as reported.
                    int level = -1;
                    int gsmDbm = d.a(signalStrength.getGsmSignalStrength());
                    int cdmaDbm = signalStrength.getCdmaDbm();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        level = 99;
                    } else {
                        try {
                            Method m = SignalStrength.class.getDeclaredMethod("getLteDbm");
                            level = (Integer) m.invoke(signalStrength);
                        } catch (Exception ex) {
                            ALLog.d(ex);
                            level = 99;
                        }
                    }
                    cellListener.onSignalStrengthsChanged(gsmDbm, cdmaDbm, level);
                } catch (Exception e) {
                    ALLog.d(e);
                }
            }
        }
    }
}
