/*
 * Serializable login record holding a display name and a login name, a password, auto-login and
 * remember-password flags, a user id and a nested GpsInfoBean. All access goes through getters and
 * setters, with no validation.
 */
package com.fenlazo.javabean;

import java.io.Serializable;

/**
 * 登录信息
 *
 */
public class LoginInfoBean implements Serializable {
	String name,loginName;
	String psd;
	boolean autologin;
	boolean rememberpsd;
	String uid;
	/**
	 * Because GpsInfoBean is also Serializable, this nested bean is serialized along with this
	 * object; it stays null until setGpsInfoBean is called.
	 */
	GpsInfoBean gpsInfoBean;
	private static final long serialVersionUID = -4490177458028853990L;

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	

	public GpsInfoBean getGpsInfoBean() {
		return gpsInfoBean;
	}


	public String getLoginName() {
		return loginName;
	}


	public String getName() {
		return name;
	}

	public String getPsd() {
		return psd;
	}

	public String getUid() {
		return uid;
	}


	public boolean isAutologin() {
		return autologin;
	}

	public boolean isRememberpsd() {
		return rememberpsd;
	}

	public void setAutologin(boolean autologin) {
		this.autologin = autologin;
	}

	public void setGpsInfoBean(GpsInfoBean gpsInfoBean) {
		this.gpsInfoBean = gpsInfoBean;
	}


	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}


	public void setName(String name) {
		this.name = name;
	}

	public void setPsd(String psd) {
		this.psd = psd;
	}

	public void setRememberpsd(boolean rememberpsd) {
		this.rememberpsd = rememberpsd;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}


}
