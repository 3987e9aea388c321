package com.pelronor.xutils;

import com.pelronor.xutils.http.WebServiceCallBack;
import com.pelronor.xutils.http.WebServiceHandle;

import java.util.LinkedHashMap;

/**
 * WebService工具类。<br/>
 */
public class WebServiceUtils {
	
	/** 网络请求超时时间 */
	private int timeout = 60*1000;
	/** 是否验证SSL证书有效性 */
	private boolean verify = true;
	/** 是否以dotNet的方式 */
	private boolean dotNet = false;
	/** 命名空间 */
	private String nameSpace = "";
	/** 服务地址 */
	private String endPoint = "";
	
	public WebServiceUtils(String nameSpace,String endPoint){
		this.nameSpace = nameSpace;
		this.endPoint = endPoint;
	}
	
	/**
	 * 发送Soap请求
	 * @param methodName 需要调用的服务名称
	 * @param params linkedHashMap 参数，保证顺序
	 * @param verify 是否验证SSL证书
	 * @param dotNet 是否android接口返回dotNet的方式
	 * @param timeout 超时时间
	 * @param callBack 回调函数
	 */
	public WebServiceHandle send(String methodName,LinkedHashMap<String,Object> params,boolean verify,boolean dotNet,int timeout,WebServiceCallBack<? extends Object> callBack){
		// These settings are stored on the instance, so they stay in effect for later calls to the
		// three-argument send on the same object.
		this.verify = verify;
		this.dotNet = dotNet;
		this.timeout = timeout;
		return sendRequest(methodName,params,callBack);
	}
	
	/**
	 * 发送Soap请求
	 * @param methodName 需要调用的服务名称
	 * @param params 有序的参数map
	 * @param callBack 回调函数
	 */
	public WebServiceHandle send(String methodName,LinkedHashMap<String,Object> params ,WebServiceCallBack<? extends Object> callBack){
		// Uses the verify, dotNet and timeout values last stored. Until the other overload runs,
		// they are true, false and 60000 ms.
		return sendRequest(methodName,params,callBack);
	}
	
	
	/**
	 * 发送请求，默认校验证书，不进行dotnet方式，默认超时时间为60*1000毫秒
	 * @param methodName 需要调用的服务名称
	 * @param params 有序的参数map
	 * @param callBack 回调函数
	 */
	private <T> WebServiceHandle<T> sendRequest(String methodName,LinkedHashMap<String,Object> params ,WebServiceCallBack<T> callBack){
		// The current settings are passed by value, so later send calls do not change a request
		// already started.
		WebServiceHandle<T> handler = new WebServiceHandle<T>(nameSpace,endPoint,verify,dotNet,timeout,callBack);
		handler.execute(methodName,params);
	    return handler;
	}

}
