/*
 * Holds process-wide state in static fields (user name and password, model, imei, an init list),
 * which any caller can read or replace without an instance. It also keeps a single shared instance
 * that wraps an Android Context and reads server and demo settings from the preferences file named
 * in Constant. Call getInstance(Context) before getInstance() or the setting readers, because the
 * instance and its Context only exist after that call.
 */
package com.pelronor.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class Common {
	/**
	 * The shared instance; it stays null until getInstance(Context) first runs.
	 */
	private static Common pthis = null;
	private static String userName = "";
	private static String userPass = "";
    private static String model = "";
    private static String imei = null;
    private static ArrayList<HashMap<String, String>> initLst = new ArrayList<HashMap<String, String>>();
	/**
	 * Set on every getInstance(Context) call; all preference readers depend on it.
	 */
	private Context m_context = null;
	
	public Common(Context ct){
		m_context = ct;
	}
	
	public static String getModel() {
		return model;
	}
	public static void setModel(String model) {
		Common.model = model;
	}
	public static String getImei() {
		return imei;
	}
	public static void setImei(String imei) {
		Common.imei = imei;
	}
	public static ArrayList<HashMap<String, String>> getInitLst() {
		return initLst;
	}
	public static void setInitLst(ArrayList<HashMap<String, String>> initLst) {
		Common.initLst = initLst;
	}
	public static String getUserName() {
		return userName;
	}
	public static void setUserName(String userName) {
		Common.userName = userName;
	}

	public static String getUserPass() {
		return userPass;
	}
	public static void setUserPass(String userPass) {
		Common.userPass = userPass;
	}

	/**
	 * Creates the instance on the first call only, but replaces its Context on every call, so the
	 * latest caller's Context wins.
	 */
	public static Common getInstance(Context ct) {
		if (pthis == null) {
			pthis = new Common(ct);
		}
		
		pthis.m_context = ct;
		return pthis;
	}
	/**
	 * Returns null if getInstance(Context) has not yet been called.
	 */
	public static Common getInstance() {
		return pthis;
	}
    public static String getThisYear(){
    	// Date.getYear counts years from 1900, so adding 1900 gives the full calendar year.
    	return String.valueOf(new Date().getYear()+1900);
    }
	/**
	 * Mode 0 is private mode; when no "ip" entry is stored, Constant.DEFAULT_IP is returned.
	 */
	public String getIp() { //获取ip地址
		SharedPreferences settings = m_context.getSharedPreferences(
				Constant.PREFS_NAME, 0);
		return settings.getString(Constant.IP_KEY, Constant.DEFAULT_IP);
	}
	
	public String getMsgIp() { //获取消息ip地址
		SharedPreferences settings = m_context.getSharedPreferences(
				Constant.PREFS_NAME, 0);
		return settings.getString(Constant.IP_KEY_MSG, Constant.DEFAULT_MSG_IP);
	}
	
	/**
	 * Reads the port as an int, so a value stored under this key as another type makes getInt
	 * throw ClassCastException.
	 */
	public int getPort() { //获取端口
		SharedPreferences settings = m_context.getSharedPreferences(
				Constant.PREFS_NAME, 0);
		return settings.getInt(Constant.PORT_KEY, Constant.DEFAULT_PORT);
	}
	
	public boolean getIsDemo(){
		SharedPreferences settings = m_context.getSharedPreferences(Constant.PREFS_NAME, 0);
		// Falls back to Constant.DEMO, which is false, when no demo entry is stored.
		return settings.getBoolean(Constant.DEMO_KEY, Constant.DEMO);
	}
}
