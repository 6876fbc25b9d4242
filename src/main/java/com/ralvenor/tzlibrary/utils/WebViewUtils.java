/*
 * Builds a WebView response for a URL from the downloaded copy under the external files directory,
 * or, if that file cannot be opened, from the same relative path in the app assets. It sends
 * permissive CORS headers. Returning null lets the WebView fetch the resource itself.
 */
package com.ralvenor.tzlibrary.utils;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.HashMap;

public class WebViewUtils{

	private String mimeType = "application/x-javascript";

	private String encoding = "utf-8";
	
	public static WebViewUtils getInstance() {
		return new WebViewUtils();
	}
	
	public synchronized WebResourceResponse shouldInterceptRequest(Context context, String url) {
		String path="";
		// The "http" test also matches "https". For other URLs only the first character is
		// dropped.
		if(!url.startsWith("http")&&!url.startsWith("https")) {
			path=url.substring(1);
		}else {
			if(url.indexOf(".com") ==-1) {
				return null;
			}
			try {
				path=url.substring(url.indexOf(".com")+5);
			} catch (Exception e) {
				return null;
			}
		}
		if(path.indexOf("?") != -1) {
			path=path.substring(0, path.indexOf("?"));
		}
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		// The table file is never intercepted, so it always comes from the network.
		if(url.endsWith("reshash.json")) {
			return null;
		}
		HashMap<String, String> responseHeader = new HashMap<String, String>();
		responseHeader.put("Access-Control-Allow-Origin", "*");
		responseHeader.put("Access-Control-Allow-Headers", "Content-Type");
		// The type is guessed from the file name; unknown types are served as JavaScript.
		String type=URLConnection.guessContentTypeFromName(path);
		if(type == null) {
			type=mimeType;
		}
		try {
			// A missing file makes FileInputStream throw, which falls through to the asset lookup;
			// if both fail, null is returned.
			File file=new File(getDownPath(context)+"/"+path);
			return new WebResourceResponse(type, encoding, 200, "ok",
					responseHeader,new FileInputStream(file));
		} catch (IOException e) {
			try {
				return new WebResourceResponse(type, encoding, 200, "ok",
						responseHeader,
						context.getAssets().open(path));
			} catch (IOException e1) {
				return null;
			}
		}
	}
	/**
	 * Same derivation as DownResources.getDownPath, so files it saves are found here.
	 */
	public static String getDownPath(Context context) {
		String path=context.getExternalCacheDir().getPath();
		path=path.replace("cache", "files");
		return path;
	}
}
