/*
 * Decides whether a WebView request URI may be answered from local resources, using the table in
 * ImgValues.imgJson and the string ImgValues.JSConfig. A fixed set of script and config file names
 * is accepted only when the URI's query equals JSConfig. Other png, jpg, mp3, json, txt and js
 * paths are accepted only when they carry a query and a key derived from their MD5 is in the
 * table. All checks fail while the table is null or empty.
 */
package com.ralvenor.tzlibrary.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.security.MessageDigest;

import org.json.JSONObject;

public class CertifiUtils {
	/**
	 * The null, empty-path and empty-table checks come first, so even reshash.json is rejected
	 * until a table has been loaded.
	 */
	public static synchronized boolean isHave(Uri uri) {
		if(uri== null)return false;
		String path = uri.getPath();
		if(TextUtils.isEmpty(path))return false;
		JSONObject json = ImgValues.imgJson;
		if(json == null)return false;
		if(json.length() == 0)return false;
		if(path.endsWith("reshash.json")) {
			return true;
		}
		if(!path.endsWith("cocos2d-js-min.js")&&!path.endsWith("reshash.json")&&!path.endsWith("advance.txt")&&!path.endsWith("settings.js")&&!path.endsWith("zepto.min.js")&&!path.endsWith("blobjs.js")&&!path.endsWith("GameCfg.js")&&!path.endsWith("main.js")&&!path.endsWith("TZSDK.min.js")&&!path.endsWith("GlobalConfig.js")) {
			if(!path.endsWith(".png")&&!path.endsWith(".jpg")&&!path.endsWith(".mp3")&&!path.endsWith(".json")&&!path.endsWith(".txt") && !path.endsWith(".js")) {
				return false;
			}
			int firstIndex= path.indexOf("/");
			if(firstIndex<0)return false;
			// A path such as "/x.png" has no second slash and is rejected; for "/a/b/c.png" the
			// hashed text is "b/c.png".
			int secondIndex=path.indexOf("/", firstIndex+1);
			if(secondIndex<0) {
				return false;
			}
			// 取第二个"/"之后路径的MD5前10位作为资源表的键
			String md5=md5(path.substring(secondIndex+1));
			if(TextUtils.isEmpty(md5))return false;
			String key=md5.substring(0, 10);
			// Exactly one '?' is required: "c.png?v=1" gives two parts, while no query or a second
			// '?' rejects the request.
			String[] s=uri.toString().split("\\?");
			if(s.length != 2) {
				return false;
			}
			else {
				// The key must map to a non-empty value; a missing key gives "" through optString
				// and fails.
				if(TextUtils.isEmpty(json.optString(key, ""))) {
					return false;
				}
				return true;
			}
		}else {
			return getJSConfig(uri);
		}
	}
	/**
	 * Returns 32 lowercase hex characters, or "" if hashing throws; str.getBytes uses the platform
	 * default charset.
	 */
	public static String md5(String str) {
		String resultString = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] btInput = md.digest(str.getBytes());
			StringBuilder builder = new StringBuilder();

			for(byte b:btInput) {

				// Masking with 0xFF keeps negative bytes from printing as ffffff.., and
				// single-digit results get a leading 0.
				String tmp = Integer.toHexString(b & 0xFF);
				if (tmp.length() < 2) {
					builder.append(0);
				}
				builder.append(tmp);
			}
			resultString = builder.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultString;
	}
	private static boolean getJSConfig(Uri uri) {
		String[] s=uri.toString().split("\\?");
		if(s.length !=2)return false;
		String ss=s[1];
		if(TextUtils.isEmpty(ImgValues.JSConfig))return false;
		// The match is exact, so any extra query parameter makes it fail.
		if(ss.equals(ImgValues.JSConfig)) {
			return true;
		}
		else {
			return false;
		}
	}
}
