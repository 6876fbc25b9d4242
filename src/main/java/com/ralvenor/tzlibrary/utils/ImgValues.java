/*
 * Holds the static state that the request checks read: the resource table imgJson, a copy of it
 * read from a file, and the JSConfig string. readAssetsTxt stores the context and starts a
 * background task that reads the manifest meta-data, parses the asset reshash.json into imgJson,
 * and parses the file copy into SDimgJson. When the task finishes, the file copy replaces imgJson
 * if it parsed. Until then imgJson may be null, so CertifiUtils.isHave returns false.
 */
package com.ralvenor.tzlibrary.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ImgValues {
	public static JSONObject imgJson;
	public static JSONObject SDimgJson;
	private static Context context;
	/**
	 * Stays "" until the task reads the meta-data; an empty value makes every script check fail.
	 */
	public static String JSConfig="";
	public static void readAssetsTxt(Context context) {
		ImgValues.context=context;
		new MyAsyncTask().execute();
	}

	public static class MyAsyncTask extends AsyncTask<String,String,String> {
		@Override
		protected String doInBackground(String... strings) {
			// The asset table is set here, but the file table only takes over in onPostExecute on
			// the UI thread.
			getJSConfig(context);
			getAssetsConfig(context);
			getSDConfig();
			return "执行完成";
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			// If the file is missing or is not valid JSON, SDimgJson stays null and the asset
			// table is kept.
			if(null!=SDimgJson){
				//有SD的配置文件
				imgJson=SDimgJson;
			}
		}
	}

	// 读取清单meta-data中的JSConfig，5位时补足前导0
	private static void getJSConfig(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			Bundle metaData=pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// String.valueOf turns a numeric value into its decimal text, and a missing key gives
			// "". Only a length of exactly 5 is padded, so "12345" becomes "012345".
			JSConfig=metaData == null || metaData.get("JSConfig") == null ? "" : String.valueOf(metaData.get("JSConfig"));
			if(JSConfig.length() ==5) {
				JSConfig="0"+JSConfig;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static void getSDConfig(){
		// Fixed absolute path of quanfu/reshash.json under one package's external files directory.
		String sdcardDir = "/storage/emulated/0/Android/data/com.ralvenor.menghuanxiuxian/files/quanfu";
		String filePath = sdcardDir+"/reshash.json";
		File file = new File(filePath);
		if (!file.exists()){
			return;
		}
		String result="";
        try
        {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String lines="";
            while ((lines = br.readLine()) != null){
                // Lines are joined without separators, which still parses as JSON.
                result = result+lines;
            }
            br.close();
			try {
				SDimgJson = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        catch (IOException e)
        {

        }

	}
	public static String getAssetsConfig(Context context) {
		String str=null;
		try {
			InputStream fileReader = context.getAssets().open("reshash.json");
			if(fileReader==null){
				return null;
			}
			// One read call into a fixed 512000-byte buffer, and the string is built from the
			// whole buffer.
			byte[] b=new byte[512000];
			fileReader.read(b);
			fileReader.close();
			str=new String(b,"utf-8");
            try {
                imgJson = new JSONObject(str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
			e.printStackTrace();
		}
		// Returns the raw text, or null when the asset cannot be opened.
		return str;
	}
}
