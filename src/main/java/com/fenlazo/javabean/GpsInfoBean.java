/*
 * Serializable holder for a user's login details and preferences: names, password, key, auto-login
 * and remember-password flags, user id and a version number, all read and written through plain
 * getters and setters.
 */
package com.fenlazo.javabean;

import java.io.Serializable;

/**
 * 存储登录信息
 * 
 */
public class GpsInfoBean implements Serializable {
	/**
	 * The fields are package-private, so classes in this package can read them without going
	 * through the getters.
	 */
	String name,username,uKey;
	String psd;
	boolean autologin;
	boolean rememberpsd;
	String uid;
	int version;
	private static final long serialVersionUID = -4490177458028853990L;

	public static long getSerialversionuid() {
		return serialVersionUID;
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

	public String getUsername() {
		return username;
	}

	public int getVersion() {
		return version;
	}

	public String getuKey() {
		return uKey;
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

	public void setUsername(String username) {
		this.username = username;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setuKey(String uKey) {
		this.uKey = uKey;
	}

	@Override
	public String toString() {
		// Only username, psd, autologin, rememberpsd and uKey appear in the text; name, uid and
		// version are left out.
		return "LoginInfoBean [username=" + username + ", psd=" + psd
				+ ", autologin=" + autologin + ", rememberpsd=" + rememberpsd
				+ ", uKey=" + uKey + "]";
	}
	

	
}
