/*
 * Holds one update record as plain string fields with getters and setters, with no validation or
 * derived values, so each getter returns exactly what its matching setter last stored, or null if
 * it was never set. The description and url each have base, cn_ and en_ variants that are stored
 * independently, and setting one never changes the others.
 */
package com.elbelor.main.version;

public class UpdataInfo {
	private String version;// 版本
	// 升级内容
	private String description;
	private String cn_descr;
	private String en_descr;
	// 升级目标url
	private String url;
	private String cn_url;
	private String en_url;
	// 是否开启自动升级
	private String open_updata;
	// 用户升级选项
	private String user_updata;

	private String url_server;

	public String getUrl_server() {
		return url_server;
	}

	public void setUrl_server(String url_server) {
		this.url_server = url_server;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public String getCnUrl() {
		return cn_url;
	}

	public String getEnUrl() {
		return en_url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Writes cn_url only and leaves url untouched, even though the parameter is named url.
	 */
	public void setCnUrl(String url) {
		this.cn_url = url;
	}

	public void setEnUrl(String url) {
		this.en_url = url;
	}

	public String getDescription() {
		return description;
	}

	public String getCnDescr() {
		return cn_descr;
	}

	public String getEnDescr() {
		return en_descr;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setCnDescr(String description) {
		this.cn_descr = description;
	}

	public void setEnDescr(String description) {
		this.en_descr = description;
	}

	public String getOpen_updata() {
		return open_updata;
	}

	public void setOpen_updata(String open_updata) {
		this.open_updata = open_updata;
	}

	public String getUserUpdata() {
		return user_updata;
	}

	public void setUserUpdata(String user_updata) {
		this.user_updata = user_updata;
	}

}
