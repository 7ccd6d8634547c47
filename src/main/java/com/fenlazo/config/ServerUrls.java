/*
 * Holds server base URLs as mutable static strings. The static block seeds them, and setHost
 * rebuilds every host-derived URL from a new address while leaving ALT_BASE_URL unchanged.
 */
package com.fenlazo.config;

/**
 * 服务器地址
 */
public class ServerUrls {

	public static String HOST;
	public static String HOST_WITH_PORT;
	public static String ALT_BASE_URL = "http://203.0.113.2:89/";
	public static String TOILET_URL;
	public static String LOTTERY_VIDEO_URL;

	static {
		setHost("203.0.113.1");
	}

	/**
	 * 服务器地址改变时，由它得出的各地址随之改变
	 */
	public static void setHost(String ip) {
		HOST = "http://" + ip;
		HOST_WITH_PORT = HOST + ":8088";
		TOILET_URL = HOST+":8088/toilet/";
		LOTTERY_VIDEO_URL = HOST+":8096/lottery/video/dovideo.php";
	}
	
}
