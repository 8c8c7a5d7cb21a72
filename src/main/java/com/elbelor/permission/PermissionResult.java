/*
 * Callback pair that reports whether a runtime permission grant failed or succeeded.
 */
package com.elbelor.permission;

public interface PermissionResult {

	/**
	 * 动态授权失败
	 */
	public void fail();

	/**
	 *动态授权成功 
	 */
	public void success();
}
