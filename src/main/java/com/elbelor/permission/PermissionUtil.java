/*
 * Static helpers for Android runtime permissions: fixed permission groups, a check that reports
 * through permissionInterface, a request wrapper and a grant-result check. checkPermission relies
 * on findDeniedPermissions and passes only the still-denied permissions to fail. verifyPermissions
 * judges a grant-result array such as the one delivered to onRequestPermissionsResult.
 */
package com.elbelor.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    public static interface permissionInterface{
        void success();
        /**
         * Receives only the permissions that are not yet granted, in the order they were asked
         * for.
         */
        void fail(List<String> deniedPermissions);
    }

    //Android 6.0 以上安全模式权限
    public static String[] LOCATION_PERMISSIONS = { "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
    public static String[] CAMERA_PERMISSIONS = {"android.permission.CAMERA"};
    public static String[] WRITE_SD_CARD_PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE"};
    public static String[] RECORD_AUDIO_PERMISSIONS = {"android.permission.RECORD_AUDIO"};
    /**
     * The combined groups let the helpers below check or request several permissions in one call.
     */
    public static String[] VIDEO_CHAT_PERMISSIONS = {"android.permission.RECORD_AUDIO","android.permission.CAMERA"};
    public static String[] CAMERA_AND_WRITE = {"android.permission.CAMERA","android.permission.WRITE_EXTERNAL_STORAGE"};

    public static void checkPermission(final Activity activity, final String [] permission, final permissionInterface callback){
        // Below API 23, permissions are granted at install time, so success is reported without
        // any check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> denied_permission_list = PermissionUtil.findDeniedPermissions(activity,permission);
            // Example: CAMERA_AND_WRITE with only the camera granted calls fail with
            // [WRITE_EXTERNAL_STORAGE].
            if (denied_permission_list != null && denied_permission_list.size()>0) {
                callback.fail(denied_permission_list);
            }else{
                callback.success();
            }
        }else{
            callback.success();
        }
    }

	/**
	 * The outcome arrives asynchronously in the activity's permission-result callback, tagged with
	 * requestCode.
	 */
	public static void requestContactsPermissions(final Activity activity, final String[] permission, final int requestCode) {
		if(PermissionUtil.shouldShowPermissions(activity,permission)){
            ActivityCompat.requestPermissions(activity, permission, requestCode);
		}else{
			ActivityCompat.requestPermissions(activity, permission, requestCode);
		}
	}

    public static boolean verifyPermissions(int[] grantResults) {
        // An empty array counts as not granted.
        if(grantResults.length < 1){
            return false;
        }

        // Any single denial fails the whole set; for example, {GRANTED, DENIED} returns false at
        // index 1.
        for(int i = 0; i < grantResults.length; i++){
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED){
                return false;
            }
        }
        return true;
    }

    /**
     * 查看应用权限
     * @param activity
     * @param permission
     * @return 空列表 所有权限已授权
     *         否则，返回被拒绝的权限
     */
    public static List<String> findDeniedPermissions(Activity activity, String ... permission){
    	// Keeps the input order and repeats a permission if it was passed twice.
    	List<String> denyPermissions = new ArrayList<>();
        for( String value : permission){
        	if (ContextCompat.checkSelfPermission(activity, value) != PackageManager.PERMISSION_GRANTED ) {
        		denyPermissions.add(value);
        	}
        }
    	return denyPermissions;
    }
    
    /**
     * 判断是否需要提示用户赋予权限
     * @return true 需要提示
     * 			false 不需要提示
     */
    public static boolean shouldShowPermissions(Activity activity, String ... permission){
    	for(String value : permission){
    		// True as soon as any one permission needs a rationale; false only when none do.
    		if (ActivityCompat.shouldShowRequestPermissionRationale(activity, value)) {
				return true;
			}
    	}
    	return false;
    }

}
