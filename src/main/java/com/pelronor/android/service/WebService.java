/*
 * Calls SOAP web service methods through WebServiceUtils, using a namespace, endpoint, timeout and
 * two flags that are read from yh.properties into static fields. getInstance creates one shared
 * instance from the first context it gets. Each invoke builds a new WebServiceUtils from the
 * stored settings. listAdapter returns a SOAP result as a list, whether the result came back as a
 * single SoapObject or already as a list.
 */
package com.pelronor.android.service;

import android.content.Context;

import com.pelronor.android.util.Utils;
import com.pelronor.xutils.WebServiceUtils;
import com.pelronor.xutils.http.WebServiceCallBack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class WebService {
	private static String PNAME = "yh.properties";
	private static String nameSpace = "";
	private static String endPoint = "";
	private static WebService instance = null;
	private static boolean dotNet = false;
	private static boolean verify = false;
	private static int timeout = 0;

	private WebService(Context context) {
		if ("".equals(nameSpace) || "".equals(endPoint)) {
			nameSpace = Utils.readProperties(context, PNAME, "nameSpace");
			String root = Utils.readProperties(context, PNAME, "endPoint");
			String ip = Utils.readProperties(context, PNAME, "wsIp");
			String port = Utils.readProperties(context, PNAME, "wsPort");
			// parseInt throws if timeout is not an integer, while parseBoolean gives false for
			// anything other than "true" in any letter case, null included.
			timeout = Integer.parseInt(Utils.readProperties(context, PNAME,
					"timeout"));
			dotNet = Boolean.parseBoolean(Utils.readProperties(context, PNAME,
					"dotNet"));
			verify = Boolean.parseBoolean(Utils.readProperties(context, PNAME,
					"verify"));
			endPoint = "http://" + ip + ":" + port + root;
		}
	}

	public static WebService getInstance(Context context) {
		if (instance == null)
			instance = new WebService(context);
		return instance;
	}

	public void invoke(String method, LinkedHashMap<String, Object> params,
			WebServiceCallBack<? extends Object> callback) {
		// A new WebServiceUtils is made for each call; verify, dotNet and timeout are passed to
		// send unchanged.
		WebServiceUtils ws = new WebServiceUtils(nameSpace, endPoint);
		ws.send(method, params, verify, dotNet, timeout, callback);
	}

	/**
	 * A single SoapObject is wrapped in a one-element list. Any other value is cast to List and
	 * returned as is, so a non-list throws ClassCastException and null comes back as null.
	 */
	public static List<Object> listAdapter(Object obj) {
		List<Object> returnList;
		if (obj instanceof SoapObject) {
			returnList = new ArrayList<Object>();
			returnList.add(obj);
		} else {
			@SuppressWarnings("unchecked")
			List<Object> list = (List<Object>) obj;
			returnList = list;
		}
		return returnList;
	}

}
