/*
 * Gathers the app's shared constants: the preferences file name, with the keys and default values
 * that Common reads for the server address, message address, port and demo flag. It also holds
 * list-loading state codes, message type flags, push service and notification preference keys, and
 * the package name, folder and prompt used for an update download. Every field except isLogin is a
 * compile-time constant.
 */
package com.pelronor.android.util;

public class Constant {

	public static final long DataCacheTime = 5040L;// 数据缓存时间
	public static final String PREFS_NAME = "com.pelronor.mobile.sharedpreferences";// 保持共享文件名
	public final static String IP_KEY = "ip";// ip 键值
	/**
	 * Returned by Common.getIp when the preferences hold no "ip" entry.
	 */
	public static final String DEFAULT_IP = "203.0.113.3";// 默认 ip地址
	
	public static final String IP_KEY_MSG = "msg_ip";// ip 键值
	/**
	 * Returned by Common.getMsgIp when no "msg_ip" entry is stored.
	 */
	public static final String DEFAULT_MSG_IP = "203.0.113.4";// 默认 ip地址
	
	public final static String PORT_KEY = "port";// 端口 键值
	public final static String REMEMBER_USERID_KEY = "remember";// 记住密码 键值
	public final static String USERID_KEY = "userid";// 用户 键值
	public final static String USERID_PASS = "password";// 用户 密码
	public final static String USERID_XMPPMANAGER = "yhoa_userId";// XMPP用户
	/**
	 * Returned by Common.getPort when no "port" entry is stored.
	 */
	public static final int DEFAULT_PORT = 7003;// 默认端口
	
	public static final String DEMO_KEY = "demo";//是否是DEMO
    /**
     * Default used by Common.getIsDemo when the "demo" key is missing.
     */
    public static final boolean DEMO = false;
    
    public static final int PageSize = 30;
    
    public static final String BUSINESS_USERID = "BUSINESS_USERID";//保存上次登陆的业务用户ID

    /**
     * The four list states take the distinct codes 1 to 4; this one means more data can be loaded.
     */
    public static final int LISTVIEW_DATA_MORE = 0x01;
    
    /**
     * 正在加载..
     */
    public static final int LISTVIEW_DATA_LOADING = 0x02;
    
    /**
     * 数据完整，不再可加载
     */
    public static final int LISTVIEW_DATA_FULL = 0x03;
    
    /**
     * 空数据
     */
    public static final int LISTVIEW_DATA_EMPTY = 0x04;

    /**
     * Unlike the other fields, this one is mutable and shared across the whole process.
     */
    public static boolean isLogin = false;
    
    /**
     * Two distinct request codes, 1 and 2.
     */
    public static final int Request_Flag1 = 0x01;
    public static final int Request_Flag2 = 0x02;
    
    /**是否缓存用户登录密码*/
    public static final boolean ISCATCH = false;
    
    
    /**普通消息标示*/
    public static final String Flag_Notice = "01";
    /**公告消息标示*/
    public static final String Flag_Affiche = "03";
    /**
     * Email message flag, distinct from the notice and announcement flags "01" and "03".
     */
    public static final String Flag_Email = "05";
    /**百度云推送*/
	public static final String BAIDUCLOUD_CHANNELID = "BAIDUCLOUD_CHANNELID";
	/**
	 * Preference keys for push service state; each key is the same as its field name.
	 */
	public static final String BAIDUCLOUD_BIND = "BAIDUCLOUD_BIND";
	public static final String BAIDUCLOUD_USERID = "BAIDUCLOUD_USERID";
	public static final String BAIDUCLOUD_APPID = "BAIDUCLOUD_APPID";
	public static final String BAIDUCLOUD_ISCHANGE = "BAIDUCLOUD_ISCHANGE";
	public static final String BAIDUCLOUD_BACKGROUND = "BAIDUCLOUD_BACKGROUND";
	public static final String BAIDUCLOUD_TAG = "BAIDUCLOUD_TAG";
	
	//消息是否开启
	public static final String NOTIFICATION_TZ = "NOTIFICATION_TZ";
	/**
	 * Per-type notification switches, stored under keys equal to their field names.
	 */
	public static final String NOTIFICATION_DB = "NOTIFICATION_DB";
	public static final String NOTIFICATION_GG = "NOTIFICATION_GG";
	public static final String NOTIFICATION_YJ = "NOTIFICATION_YJ";
	public static final String NOTIFICATION_ICON = "NOTIFICATION_ICON";
	
	
    public static final String apkName = "yhoa.apk";
    
    /**
     * A fixed absolute path on the SD card.
     */
    public static final String savePath = "/sdcard/download/";
    
    /**
     * Prompt telling the user that a new version has been released and should be downloaded.
     */
    public static final String message ="该软件有新版本发布,请下载更新!";		
}
