/*
 * Keeps one disk cache in a fixed folder on external storage and wraps it with entry and UTF-8
 * string get and put calls; getInstance builds the shared instance, whose constructor creates and
 * initializes the cache that every other method reads or writes.
 */
package com.pelronor.android.cache;

import android.content.Context;
import android.os.Environment;

import com.android.volley.Cache;

import java.io.File;

public class CacheTool {
	private  static final String DEFAULT_CACHE_DIR="kmjjt";
	
	private static CacheTool instance; 
	
	private DiskBasedCache cache;
	private CacheTool(Context context){
		
		// Only a mounted external store gets a cache; otherwise cache stays null and the methods
		// below find nothing and keep nothing.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File baseDir = new File(Environment.getExternalStorageDirectory(),DEFAULT_CACHE_DIR);
			if(!baseDir.exists()){
				baseDir.mkdirs();
			}
			cache = new DiskBasedCache(baseDir);
			cache.initialize();
		}
	}
	
	/**
	 * The first call builds the instance; later calls return that same object and ignore their
	 * context argument.
	 */
	public static CacheTool getInstance(Context context) {
		if (instance == null) {
			synchronized (CacheTool.class) {
				instance = new CacheTool(context);
			}
		}
		return instance;
	}
	
	public Cache.Entry getEntryData(String key){
		return cache == null ? null : cache.get(key);
	}
	
	public String getStringData(String key){
		try{
			String cacheData=null;
			Cache.Entry entry = cache.get(key);
			// A missing, expired or byte-less entry gives null, as does any exception caught
			// below.
			if(entry!=null&&!entry.isExpired()&&entry.data!=null){
				cacheData = new String(entry.data,"utf-8");
			}
			return cacheData;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}
	
	public void putEntryData(String key, Cache.Entry data) {
		if (cache != null) cache.put(key, data);
	}
	
	public void putStringData(String key, String data) {
		try {
			
			Cache.Entry entry = new Cache.Entry();
			// expires after 210 days
			entry.ttl=System.currentTimeMillis()+210L*24*3600*1000;
			entry.data = data.getBytes("utf-8");
			cache.put(key, entry);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void clearCache(){
		if (cache != null) cache.clear();
	}
	
	public void deleteFile(String key){
		if (cache != null) cache.deleteFile(key);
	}
}
