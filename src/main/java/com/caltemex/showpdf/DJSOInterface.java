/*
 * Drives one native-library session through a DallaVexUtil object: the constructor creates it, and
 * the instance methods forward to it, returning its int codes unchanged. main shows the order of
 * calls: set the font path, open a template, log in, fill form fields, then save a PDF.
 */
package com.caltemex.showpdf;

import android.os.Environment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import dallaVex.DallaVexUtil;

/**
 * Wraps one DallaVexUtil instance. Every call except openTempFile passes that instance's objID.
 */
public class DJSOInterface {
	/**
	 * Read once when the object is built; main appends folder names to it to form every path it
	 * passes.
	 */
	private String sdcardPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath();
	private DallaVexUtil obj;

	public DJSOInterface() {
		obj = new DallaVexUtil();
	}

	public int setValue(String strPropName, String strValue) {
		return obj.setValue(obj.objID, strPropName, strValue);
	}

	public int openTempFile(String fileTempPath) {
		// Asks the JVM for a garbage collection before the template is opened.
		System.gc();
		return obj.openTempFile(fileTempPath);
	}

	public int login(String userID, int userType, String Pwd) {
		return obj.login(obj.objID, userID, userType, Pwd);
	}

	public int saveFile(String destPath) {
		return obj.saveFile(obj.objID, destPath);
	}

	public int setValueEx(String strPropName, int lType, int id,
			String strValue) {
		return obj.setValueEx(obj.objID, strPropName, lType, id, strValue);
	}

	public int setModelData(Map<String, String> dataMap) {
		int ret = 0;
		// An empty map returns 0 without calling the library at all.
		if (!dataMap.isEmpty()) {
			StringBuffer bf = new StringBuffer("STRDATA:");
			Iterator i = dataMap.keySet().iterator();
			while (i.hasNext()) {
				String key = (String) i.next();
				String value = dataMap.get(key);
				bf.append(key + "=" + value + "\r\n");
			}
			// Removes the CR LF after the last pair; end is always past the 8-character STRDATA:
			// prefix here. For biztype=1111 and custname=22222 the text becomes
			// STRDATA:biztype=1111, CR LF, custname=22222, with pairs in HashMap iteration order.
			int end = bf.lastIndexOf("\r\n");
			if (end > 0) {
				bf = bf.delete(end, bf.length());
			}

			System.out.println("obj.objID:" + obj.objID);
			System.out.println("dataMap:" + dataMap.size() + ";"
					+ bf.toString());
			ret = obj.setValue(obj.objID, "FORM_DATA_TXT_FORMAT",
					bf.toString());
		}
		return ret;
	}

	public int insertEmbFile(String modelName, String embFilePath,
			int attNo32, int isListDeleteCanUedEdit, int pageIndex) {
		return obj.insertEmbFile(obj.objID, modelName, embFilePath,
				attNo32, isListDeleteCanUedEdit, pageIndex);
	}

	public static void main(String[] args) {
		DJSOInterface util = new DJSOInterface();

		util.setValue("SET_FONTFILES_PATH", util.sdcardPath
				+ "/caltemex/fonts/");

		util.openTempFile(util.sdcardPath + "/caltemex/test.aip");

		util.login("HWSEALDEMO", 4, "");

		Map<String, String> datamap = new HashMap<String, String>();
		datamap.put("biztype", "1111");
		datamap.put("custname", "22222");

		util.setModelData(datamap);

		util.saveFile(util.sdcardPath + "/caltemex/test.pdf");
	}

}
