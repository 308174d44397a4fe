/*
 * Static Android helpers that read the app's label, version name and locale language from a
 * Context, and build Volley POST requests that report a device MAC and type to the backend. Both
 * request builders follow one pattern: cut the MAC at its first '@', put string parameters into a
 * map, and wrap them in an AuthorPostRequest whose listeners log failures. The two endpoint URLs
 * are computed when the class loads, from the cosmetology.backend system property or its default
 * host.
 */
package com.torsavik.cosmetology.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torsavik.cosmetology.bean.AuthorPostRequest;
import com.torsavik.cosmetology.bean.JSONMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Application相关操作
 */

public class APPUtils {
	
	public static String TAG="APPUtils";
	/**
	 * Read during class initialisation, so setting cosmetology.backend afterwards does not change
	 * this URL; membraneUrlStr below behaves the same way.
	 */
	public static String devUrlStr=System.getProperty("cosmetology.backend", "http://api.server.example:8080")+"/SmartBeauty/login/insert_device";
	public static String membraneUrlStr=System.getProperty("cosmetology.backend", "http://api.server.example:8080")+"/SmartBeauty/login/insert_membrane";
	
	/**
	 * 重要的私有构造器
	 **/
	private APPUtils() {
		// Throwing, rather than only hiding the constructor, also stops reflection from creating
		// an instance.
		throw new UnsupportedOperationException("cannot be instantiated");
	}
	
	/**
	 * 获取App应用名称
	 *
	 * @param context
	 * @return
	 */
	public static String getAppName(Context context) {
		try {
			// labelRes is the resource id of the application label; resolving it through the
			// Context's resources returns the label for the current configuration.
			int labelRes = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes;
			return context.getResources().getString(labelRes);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Reached only when the package lookup fails, so callers must handle a null result.
		return null;
	}

	/**
	 * 获取Application的版本号
	 *
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取APP使用语言
	 */
	public static String getLanguage(Context context){
		// Gives the locale's language code only, such as "zh" or "en", without the country part.
		String language = context.getResources().getConfiguration().locale.getLanguage();
		return language;
	}

	/**
	 * 添加数据
	 * @param context
	 * @param mac
	 * @param type
	 * @return
	 */
	public static Request<JSONMessage> addData(Context context,String mac, final int type) {
		// Keeps the text before the first '@': "AB:CD@x" becomes "AB:CD", a value without '@' is
		// unchanged, and a null mac throws NullPointerException.
		mac = mac.split("@")[0];

		Map<String,String> params=new HashMap<String,String>();
		params.put("mac", mac);
		params.put("type",type + "");
		// Location values come from saved preferences; missing text fields fall back to empty
		// strings and coordinates to "0".
		params.put("province",SharedPreferencesUtil.getData("province","").toString());
		params.put("city",SharedPreferencesUtil.getData("city","").toString());
		params.put("address",SharedPreferencesUtil.getData("address","").toString());
		params.put("longitude",SharedPreferencesUtil.getData("longitude","0").toString());
		params.put("latitude",SharedPreferencesUtil.getData("latitude","0").toString());
		params.put("data_sources","1");

		// The request is built and returned here; nothing in this method adds it to a queue, so
		// the caller must submit it.
		return new AuthorPostRequest(context,devUrlStr,
				new Response.Listener<JSONMessage>() {
					@Override
					public void onResponse(JSONMessage response) {
						try{
							response.getResultCode();
							} catch (Exception e) {
							Log.e(TAG,"上传失败="+e.getMessage());
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network or server errors are only logged at debug level; nothing is reported
				// back to the caller.
				Log.d(TAG,"提交异常" + error.getMessage());
			}
		}, params,"1");
	}

	/**
	 * 添加mac
	 * @param context
	 * @param mac
	 * @param type
	 * @return
	 */
	public static Request<JSONMessage> addMembrane(Context context,String mac, final int type) {
		// Same MAC trimming as addData, but this request sends only mac and type, without location
		// fields.
		mac = mac.split("@")[0];

		Map<String,String> params=new HashMap<String,String>();
		params.put("mac", mac);
		params.put("type",type + "");

		return new AuthorPostRequest(context,membraneUrlStr,
				new Response.Listener<JSONMessage>() {
					@Override
					public void onResponse(JSONMessage response) {
						try{
							response.getResultCode();
						} catch (Exception e) {
							android.util.Log.e(TAG,"上传失败="+e.getMessage());
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				android.util.Log.d(TAG,"提交异常" + error.getMessage());
			}
		}, params,"1");
	}
}
