/*
 * Downloads game resource files named in a bundled asset list into the app's external files
 * directory, one file at a time. downloadFile sets up the shared static state (context, target
 * root, HTTP client, DownImageMap) and starts MyAsyncTask. That task reads the list off the main
 * thread and queues each entry that is neither bundled in assets nor already on disk. When reading
 * ends, onPostExecute calls downImage, which takes the head of the queue and calls itself again
 * from each OkHttp callback, so requests run strictly one after another. When the queue is empty,
 * the outcome flag is stored under DOWN_RESOURCES.
 */
package com.ralvenor.huanling.http;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.orhanobut.logger.Logger;
import com.ralvenor.huanling.utils.NetworkUtils;
import com.ralvenor.huanling.utils.Preferences;
import com.ralvenor.huanling.utils.downImg.DownImageMap;
import com.ralvenor.huanling.utils.downImg.ImageUrlMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownImg {

    /**
     * All state is static and shared by the one download chain; imageUrlMap and file are
     * overwritten for each item and read back inside the async callback for that item.
     */
    private static OkHttpClient okHttpClient;
    private static Request request;
    private static File file;
    private static Context context;
    private static String path = "";
    private static ImageUrlMap imageUrlMap;
    private static ArrayList<ImageUrlMap> list;
    private static DownImageMap downImageMap;
    /**
     * Set false when the list was cut short or could not be read; this is the value saved once the
     * queue runs out.
     */
    private static boolean downLoad = true;
    /**
     * Set for each item before its request, and also read inside the response loop to decide on
     * throttling.
     */
    private static boolean isWifi;

    /**
     * Must run before downImage, which relies on downImageMap and okHttpClient being set here.
     */
    public static void downloadFile(Context context) {
        DownImg.context = context;
        downImageMap = new DownImageMap();
        path = getDownPath(DownImg.context);
        downImageMap.setSDPath(path);
        okHttpClient = new OkHttpClient();
        new MyAsyncTask().execute("GameResources.txt");
    }

    /**
     * Replaces every "cache" substring in the external cache path, so .../Android/data/app/cache
     * becomes .../Android/data/app/files.
     */
    public static String getDownPath(Context context) {
        return context.getExternalCacheDir().getPath().replace("cache", "files");
    }


    /**
     * Handles one queued item per call and re-enters itself once that item finishes or is skipped,
     * so the queue shrinks by one at each step.
     */
    public static void downImage() {
        list = downImageMap.getList();
        if (list == null || list.size() == 0) {
            Logger.i("下载完成");
            Preferences.getPrefer().putBoolean("DOWN_RESOURCES", downLoad);
            return;
        }
        // The head is removed before its request, so a failed item is not retried in this run.
        imageUrlMap = list.remove(0);
        file = new File(downImageMap.getSDPath() + imageUrlMap.getSDPath() + File.separator, imageUrlMap.getImageName());
        if (file.exists()) {
            downImage();
            return;
        }
        // With neither Wi-Fi nor 4G, the chain ends here and nothing is saved to DOWN_RESOURCES.
        isWifi = NetworkUtils.isWifiConnected(context);
        if (!isWifi) {
            if (!NetworkUtils.is4G(context)) {
                return;
            }
        }
        request = new Request.Builder()
                .url(imageUrlMap.getImageUrl()).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.i("下载失败");
                e.printStackTrace();
                downImage();

            }

            @Override
            public void onResponse(Call call, Response response) {
                // Responses other than 200 are closed and skipped, and the chain moves on to the
                // next item.
                if (response.code() != 200) {
                    response.close();
                    request = null;
                    downImage();
                    return;
                }
                file = new File(downImageMap.getSDPath() + imageUrlMap.getSDPath());
                if (!file.exists()) {
                    file.mkdirs();
                }
                // A 30 KB buffer; off Wi-Fi, the one-second sleep per read keeps throughput to
                // about 30 KB per second at most.
                byte[] buf = new byte[30720];
                int len = 0;
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    file = new File(downImageMap.getSDPath() + imageUrlMap.getSDPath() + File.separator, imageUrlMap.getImageName());
                    fos = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        // 非 wifi 时放慢下载
                        if (!isWifi) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    fos.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.i("下载异常");
                    // 没下完的文件删掉, 下次重新下载
                    if (fos != null) {
                        file.delete();
                    }
                } finally {
                    try {
                        if (is != null)
                            is.close();
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                    // Short pause between files before the next request starts.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    request = null;
                    // Calling this from finally means success, failures and deleted partial files
                    // all advance the queue.
                    downImage();
                }
            }
        });

    }

    public static class MyAsyncTask extends AsyncTask<String, String, String> {
        private String imgPath = "";
        private String downPath = "";
        private String imgName = "";

        //第一步，继承AsyncTask类；
        @Override
        protected String doInBackground(String... params) {//第二步，重写 doInBackground()方法；
            try {
                InputStreamReader isr = new InputStreamReader(context.getResources().getAssets().open(params[0]));
                BufferedReader br = new BufferedReader(isr);
                while ((imgPath = br.readLine()) != null) {
                    Uri uri = Uri.parse(imgPath);
                    downPath = uri.getPath();
                    String assetsPath = downPath.substring(1);
                    try {
                        // Opening and closing only tests whether the asset exists; the IOException
                        // branch is the not-bundled case.
                        context.getAssets().open(assetsPath).close();
                    } catch (IOException e) {
                        downPath = downPath.substring(0, downPath.lastIndexOf("/"));
                        imgName = imgPath.substring(imgPath.lastIndexOf("/") + 1);
                        file = new File(downImageMap.getSDPath() + downPath + File.separator, imgName);
                        if (file.exists()) {
                            continue;
                        }
                        ImageUrlMap imageUrlMap = new ImageUrlMap();
                        imageUrlMap.setImageName(imgName);
                        imageUrlMap.setImageUrl(imgPath);
                        imageUrlMap.setSDPath(downPath);
                        downImageMap.setList(imageUrlMap);
                        // On API 26 and below, reading stops once more than 3000 entries are
                        // queued, and downLoad is set false.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                            if (downImageMap.getList().size() > 3000) {
                                br.close();
                                downLoad = false;
                                return "版本低取前3000条";
                            }
                        }
                    }
                }
                br.close();
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while reading the list also clears downLoad, but the entries queued
                // so far are still downloaded.
                downLoad = false;
                return "配置文件读取异常";
            }
            downLoad = true;
            return "执行完成";
        }

        @Override
        protected void onPostExecute(String result) {//第四步，重写 onPostExecute()方法
            super.onPostExecute(result);
            Logger.i("配置文件读取完成--->" + result + "      开始下载资源");
            downImage();
        }
    }
}
