/*
 * Returns fixed data in place of a backend: each method ignores its params argument and fills a
 * BusOutputResult with a "flag" of "1", an empty "errMsg" and its own values. If the try block
 * throws, the catch sets "flag" to "2" and "errMsg" to the exception message instead. getApproval
 * and getTodoCenter build the same four-record list.
 */
package com.pelronor.android.demo;

import com.pelronor.xutils.http.client.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DemoService{
	
	/**
	 * Gives a fixed user under the keys userId, loginName and userName, whatever params holds.
	 */
	public BusOutputResult validteLoginUser(RequestParams params){
		BusOutputResult outputRtn = new BusOutputResult();
		try {
			
			outputRtn.addValue("userId", "1");
			outputRtn.addValue("loginName", "zhangsan");
			outputRtn.addValue("userName", "张三");
			outputRtn.addValue("flag", "1");
			outputRtn.addValue("errMsg", "");
		} catch (Exception e) {
			// Exceptions are reported through the result object rather than thrown to the caller.
			outputRtn.addValue("flag", "2");
			outputRtn.addValue("errMsg", e.getMessage());
			e.printStackTrace();
		}
		return outputRtn;
	}
	
	public BusOutputResult getApproval(RequestParams params){
		BusOutputResult outputRtn = new BusOutputResult();
		try {
			
			// Each record is a String map with the keys id, title, date, type, content,
			// attachmentName, format and url; format repeats the extension of url, e.g. "doc" for
			// a.doc.
			List<Map> resultList = new ArrayList<Map>();
			Map<String,String> docMap = new HashMap<String,String>();
			docMap.put("id", "1");
			docMap.put("title", "张惠妹请假申请");
			docMap.put("date", "2013-11-21 15:30:20");
			docMap.put("type", "1");
			docMap.put("content", "生病了，需请假两天，请领导批准！");
			docMap.put("attachmentName", "张惠妹_请假申请书");
			docMap.put("format", "doc");
			docMap.put("url", "http://203.0.113.10:8380/a.doc");
			resultList.add(docMap);
			
			// A fresh map is needed here: reusing the previous one would add the same object to
			// the list twice and overwrite the first record's values.
			docMap = new HashMap<String,String>();
			docMap.put("id", "2");
			docMap.put("title", "刘德华辞职申请");
			docMap.put("date", "2013-11-11 11:23:10");
			docMap.put("type", "2");
			docMap.put("content", "回老家创业，需辞职，请领导批准！");
			docMap.put("attachmentName", "刘德华辞职_申请书");
			docMap.put("format", "xls");
			docMap.put("url", "http://203.0.113.10:8380/b.xls");
			resultList.add(docMap);
			
			docMap = new HashMap<String,String>();
			docMap.put("id", "3");
			docMap.put("title", "张学友会议室使用申请");
			docMap.put("date", "2013-10-21 13:15:12");
			docMap.put("type", "3");
			docMap.put("content", "2013-10-22日上午部门需要开一个周例会，需要使用305会议室半天，请予批准!");
			docMap.put("attachmentName", "张学友借用会议室_申请书");
			docMap.put("format", "ppt");
			docMap.put("url", "http://203.0.113.10:8380/c.ppt");
			resultList.add(docMap);
			
			docMap = new HashMap<String,String>();
			docMap.put("id", "4");
			docMap.put("title", "光头强借图书申请");
			docMap.put("date", "2013-11-05 09:15:12");
			docMap.put("type", "4");
			docMap.put("content", "向图书室借一本《三国演义》图书!");
			docMap.put("attachmentName", "光头强借图书_申请书");
			docMap.put("format", "pdf");
			docMap.put("url", "http://203.0.113.10:8380/d.pdf");
			resultList.add(docMap);
			
			// The list keeps insertion order, ids "1" to "4", and in each record type equals id.
			outputRtn.addValue("result", resultList);
			outputRtn.addValue("flag", "1");
			outputRtn.addValue("errMsg", "");
		} catch (Exception e) {
			outputRtn.addValue("flag", "2");
			outputRtn.addValue("errMsg", e.getMessage());
			e.printStackTrace();
		}
		return outputRtn;
	}
	

	/**
	 * Builds the same list that getApproval builds, record for record, so a change to one method's
	 * data does not reach the other.
	 */
	public BusOutputResult getTodoCenter(RequestParams params){
		BusOutputResult outputRtn = new BusOutputResult();
		try {
			
			// The raw Map element type means readers must cast each element to get typed values.
			List<Map> resultList = new ArrayList<Map>();
			Map<String,String> docMap = new HashMap<String,String>();
			docMap.put("id", "1");
			docMap.put("title", "张惠妹请假申请");
			docMap.put("date", "2013-11-21 15:30:20");
			docMap.put("type", "1");
			docMap.put("content", "生病了，需请假两天，请领导批准！");
			docMap.put("attachmentName", "张惠妹_请假申请书");
			docMap.put("format", "doc");
			docMap.put("url", "http://203.0.113.10:8380/a.doc");
			resultList.add(docMap);
			
			docMap = new HashMap<String,String>();
			docMap.put("id", "2");
			docMap.put("title", "刘德华辞职申请");
			docMap.put("date", "2013-11-11 11:23:10");
			docMap.put("type", "2");
			docMap.put("content", "回老家创业，需辞职，请领导批准！");
			docMap.put("attachmentName", "刘德华辞职_申请书");
			docMap.put("format", "xls");
			docMap.put("url", "http://203.0.113.10:8380/b.xls");
			resultList.add(docMap);
			
			docMap = new HashMap<String,String>();
			docMap.put("id", "3");
			docMap.put("title", "张学友会议室使用申请");
			docMap.put("date", "2013-10-21 13:15:12");
			docMap.put("type", "3");
			docMap.put("content", "2013-10-22日上午部门需要开一个周例会，需要使用305会议室半天，请予批准!");
			docMap.put("attachmentName", "张学友借用会议室_申请书");
			docMap.put("format", "ppt");
			docMap.put("url", "http://203.0.113.10:8380/c.ppt");
			resultList.add(docMap);
			
			docMap = new HashMap<String,String>();
			docMap.put("id", "4");
			docMap.put("title", "光头强借图书申请");
			docMap.put("date", "2013-11-05 09:15:12");
			docMap.put("type", "4");
			docMap.put("content", "向图书室借一本《三国演义》图书!");
			docMap.put("attachmentName", "光头强借图书_申请书");
			docMap.put("format", "pdf");
			docMap.put("url", "http://203.0.113.10:8380/d.pdf");
			resultList.add(docMap);
			
			outputRtn.addValue("result", resultList);
			outputRtn.addValue("flag", "1");
			outputRtn.addValue("errMsg", "");
		} catch (Exception e) {
			outputRtn.addValue("flag", "2");
			outputRtn.addValue("errMsg", e.getMessage());
			e.printStackTrace();
		}
		return outputRtn;
	}
	
}
