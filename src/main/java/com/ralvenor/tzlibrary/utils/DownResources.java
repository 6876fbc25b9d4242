/*
 * Downloads a URL and stores its body in a file under the app's external "files" directory,
 * mirroring the URL path. The base directory is fixed once in the constructor.
 */
package com.ralvenor.tzlibrary.utils;

import android.content.Context;
import android.util.Log;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class DownResources {
	/**
	 * Base directory taken from getDownPath; every saved file lives beneath it.
	 */
	private String SDPath = "";
	public DownResources(Context context) {
		SDPath=getDownPath(context);
	}
	// 下载网络资源并保存到本地，始终返回null
	public WebResourceResponse writeUrlToStream(String resUrl) {
		URL url = null;
		try {
			url = new URL(resUrl);
			String path=url.getPath();
			// The prefix test is case-sensitive, so only "/H5" and "/h5" are skipped, and their
			// content is never saved.
			if(path.startsWith("/H5"))return null;
			if(path.startsWith("/h5"))return null;
			InputStream inStream = url.openConnection().getInputStream();
			saveResources(inStream, path);
		} catch (MalformedURLException e) {
			// The number in each log message shows which catch branch was hit.
			Log.i("TZ",""+e.getMessage()+"    1    "+resUrl);
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			Log.i("TZ",""+e.getMessage()+"     2   "+resUrl);
			e.printStackTrace();
		} catch (IOException e) {
			Log.i("TZ", ""+e.getMessage()+"    3    "+resUrl);
			e.printStackTrace();
		}

		return null;

	}
	// 保存网络资源
	private void saveResources(InputStream inputStream, String path) {
		FileOutputStream outputStream = null;
		// For "/res/img/a.png", resName is "a.png" and resPath is "/res/img", so the file is
		// SDPath + "/res/img/a.png".
		String resName = path.substring(path.lastIndexOf("/")+1);

        String resPath = path.substring(0,path.lastIndexOf("/"));
        File resPathFile = new File(SDPath+resPath);

        if(!resPathFile.exists()){
            resPathFile.mkdirs();
        }
        int len = 0;
        // The download is copied in 300 KB chunks until read returns -1.
        byte[] b=new byte[1024*300];
        try {
            File file = new File(SDPath+resPath+File.separator,resName);
            outputStream = new FileOutputStream(file);
            while((len=inputStream.read(b))!=-1){
                outputStream.write(b,0,len);
            }
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // 没下完的文件删掉, 免得当作完整资源读取
            new File(SDPath+resPath+File.separator,resName).delete();
        }finally {
			// Both streams are closed here even after a failure, and errors from close are
			// ignored.
			try {
				if (inputStream != null){
					inputStream.close();
				}
				if (outputStream != null){
					outputStream.close();
				}
			}catch (IOException e){

			}
		}

	}
	public String getDownPath(Context context) {
		// Turns the external cache path into the sibling files path, for example
		// ".../Android/data/pkg/cache" into ".../Android/data/pkg/files". replace changes every
		// "cache" in the path.
		String path=context.getExternalCacheDir().getPath();
		path=path.replace("cache", "files");
		return path;
	}
}
