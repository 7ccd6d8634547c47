/*
 * init only builds an instance, so its effect comes from LocationStore's constructor.
 */
package com.fenlazo.toilet.database;

/**
 * 启动时打开本地数据库，没有时建库建表
 */
public class StartupHelper extends LocationStore {

	public static void init() {
		new StartupHelper();
	}
}
