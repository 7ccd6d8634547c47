package com.fenlazo.config;

/**
 * 服务器地址
 */
public class ServerUrls {

	public static String HOST = "http://203.0.113.1";
	public static String HOST_WITH_PORT = HOST + ":8088";
	public static String ALT_BASE_URL = "http://203.0.113.2:89/";
	public static String TOILET_URL = HOST+":8088/toilet/";
	public static String LOTTERY_VIDEO_URL = HOST+":8096/lottery/video/dovideo.php";
	
}
