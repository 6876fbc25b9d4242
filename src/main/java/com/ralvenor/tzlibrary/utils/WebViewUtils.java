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
	
	public synchronized WebResourceResponse shouldInterceptRequest(Context context1, String url) {
		String path1="";
		if(!url.startsWith("http")&&!url.startsWith("https")) {
			path1=url.substring(1);
		}else {
			if(url.indexOf(".com") ==-1) {
				return null;
			}
			try {
				path1=url.substring(url.indexOf(".com")+5);
			} catch (Exception e) {
				return null;
			}
		}
		if(path1.indexOf("?") != -1) {
			path1=path1.substring(0, path1.indexOf("?"));
		}
		String path=path1;
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		if(url.endsWith("reshash.json")) {
			return null;
		}
		HashMap<String, String> responseHeader = new HashMap<String, String>();
		responseHeader.put("Access-Control-Allow-Origin", "*");
		responseHeader.put("Access-Control-Allow-Headers", "Content-Type");
		String type=URLConnection.guessContentTypeFromName(path);
		if(type == null) {
			type=mimeType;
		}
		try {
			String path2=getDownPath(context1);
			File file=new File(path2+"/"+path);
			WebResourceResponse webResourceResponse = new WebResourceResponse(type, encoding, 200, "ok",
					responseHeader,new FileInputStream(file));
			return webResourceResponse;
		} catch (IOException e) {
			String fileName = path;
			try {
				WebResourceResponse webResourceResponse = new WebResourceResponse(type, encoding, 200, "ok",
						responseHeader,
						context1.getAssets().open(fileName));
				return webResourceResponse;
			} catch (IOException e1) {
				return null;
			}
		}
	}
	public static String getDownPath(Context context) {
		String path=context.getExternalCacheDir().getPath();
		path=path.replace("cache", "files");
		return path;
	}
}
