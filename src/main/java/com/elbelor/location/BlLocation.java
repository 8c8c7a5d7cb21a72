/*
 * Extends the AMap location type with a user name, a location id, a clock-in flag and a map point,
 * so one object carries both the fix and the user data tied to it. The copy constructor takes the
 * fix fields from an existing AMapLocation. The added fields start unset, with clock_in at 0, and
 * are filled only through their setters.
 */
package com.elbelor.location;

import android.os.Parcelable;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.model.LatLng;

public class BlLocation  extends AMapLocation implements Parcelable, Cloneable {
    String username ;
    String location_id;
    int clock_in = 0;
    LatLng latlan ;

    public BlLocation(String json) {
        // The string goes straight to the parent constructor, and the added fields keep their
        // defaults.
        super(json);
    }

    public BlLocation(AMapLocation mapLocation) {
        super(mapLocation);
        // Each value is copied explicitly after super(mapLocation), so these fields match the
        // source whatever the parent constructor copied.
        setProvider(mapLocation.getProvider());
        setLocationType(mapLocation.getLocationType()); // 定位类型
        setLatitude(mapLocation.getLatitude()); // 纬度
        setLongitude(mapLocation.getLongitude()); // 经度
        setAccuracy(mapLocation.getAccuracy()); // 定位精度
        setAddress(mapLocation.getAddress()); // 地址字符串
        setAdCode(mapLocation.getAdCode()); // 地址的区域码
        setCountry(mapLocation.getCountry()); // 国家名字符串
        setProvince(mapLocation.getProvince()); // 省份名称
        setCity(mapLocation.getCity()); // 城市名称
        setDistrict(mapLocation.getDistrict()); // 区（或县）名称
        setStreet(mapLocation.getStreet()); // 街道名称
        setNumber(mapLocation.getStreetNum()); // 街道门牌号名字符串
        setAdCode(mapLocation.getAdCode()); // 城市区域码字符串
        setAoiName(mapLocation.getAoiName()); // 获取当前定位点的AOI信息
        setBuildingId(mapLocation.getBuildingId()); // 获取当前室内定位的建筑物Id
        setFloor(mapLocation.getFloor()); // 当前室内定位的楼层
        setGpsAccuracyStatus(mapLocation.getGpsAccuracyStatus()); // 获取GPS的当前状态
    }

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    public int getClock_in() {
        return clock_in;
    }

    public void setClock_in(int clock_in) {
        this.clock_in = clock_in;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Returns the added latlan field, not anything inherited; it stays null until setLocation is
     * called.
     */
    public LatLng getLocation() {
        return latlan;
    }

    public void setLocation(LatLng location) {
        this.latlan = location;
    }
}
