/*
 * Static helpers that read app and device facts (manifest meta-data, clipboard text, Android ID,
 * model, OS release, CPU name) and save a bitmap into the public DCIM folder. The meta-data,
 * clipboard, CPU and save helpers return an empty string instead of null when a value is absent or
 * an I/O step fails, so callers can concatenate the results directly. ImgTask combines drawing and
 * saving: it decodes a resource on the AsyncTask worker, writes two text lines onto a mutable
 * copy, stores the copy through saveToGallery, and hands the resulting path to an optional
 * listener on the main thread.
 */
package com.ralvenor.huanling.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class SystemUtil {

    /**
     * 游戏网址
     */
    public static String getGameUrl(Context context) {
        return getId(context, "GAME_URL");
    }

    /**
     * 渠道(CPS)id
     */
    public static String getCpsId(Context context) {
        return getId(context, "CPS_ID");
    }

    /**
     * 读取清单 meta-data, 数字也按文本返回
     */
    public static String getId(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // A missing meta-data bundle, a missing key and an unknown package all give "" rather
            // than null.
            if (metaData == null || metaData.get(key) == null) {
                return "";
            }
            // Bundle.get returns the raw Object, so numeric meta-data, which the manifest stores
            // as an integer, still comes back as text, for example 1001 becomes "1001".
            // Bundle.getString would give null for such an entry.
            return String.valueOf(metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 剪贴板内容, 没有时返回 ""
     */
    public static String getClipeBoardContent(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null || !clipboard.hasPrimaryClip()) {
            return "";
        }
        ClipData clip = clipboard.getPrimaryClip();
        // Only the first item is read. A clip whose first item has no text, such as a URI-only
        // item, also yields "".
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return "";
        }
        return clip.getItemAt(0).getText().toString();
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 手机型号
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * 系统版本
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * CPU 名称, 从 /proc/cpuinfo 读取, 未知时返回 ""
     */
    public static String getCpuName() {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = br.readLine()) != null) {
                // The first line that starts with Hardware or with model name wins, and the result
                // is the text after the first colon, trimmed: "Hardware\t: abc" gives "abc". A
                // line with no colon gives indexOf -1 + 1 = 0, so the whole trimmed line is
                // returned.
                if (line.startsWith("Hardware") || line.startsWith("model name")) {
                    return line.substring(line.indexOf(":") + 1).trim();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The reader is closed in finally, so it is also closed on the early return from
            // inside the loop.
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
            }
        }
        return "";
    }

    /**
     * 图片保存到相册目录, 失败返回 ""
     */
    public static String saveToGallery(Bitmap bitmap) {
        // If the directory still cannot be created, the FileOutputStream constructor throws an
        // IOException and the method returns "".
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            // The path is returned only after compress and flush have finished; the stream itself
            // is closed in finally.
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
            }
        }
    }

    public interface IImgSaveLisener {
        void savePath(String path);
    }

    /**
     * 账号密码画在图片上, 保存到相册
     */
    public static class ImgTask extends AsyncTask<Void, Void, String> {
        /**
         * Constructor inputs are held until doInBackground reads them on the worker thread;
         * listener stays null unless setListener is called before the task finishes.
         */
        private Context context;
        private int resId;
        private String account;
        private String password;
        private IImgSaveLisener listener;

        public ImgTask(Context context, int resId, String account, String password) {
            this.context = context;
            this.resId = resId;
            this.account = account;
            this.password = password;
        }

        public void setListener(IImgSaveLisener listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // decodeResource gives an immutable bitmap, so a mutable ARGB_8888 copy is required
            // before a Canvas can draw on it. The copy is the image that gets saved.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId)
                    .copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            // Text size is one eighth of the image height. Both lines start 10% in from the left,
            // with baselines at 40% and 70% of the height. For an 800x400 image that is size 50, x
            // 80, and baselines 160 and 280.
            paint.setTextSize(bitmap.getHeight() / 8f);
            canvas.drawText("账号: " + account, bitmap.getWidth() / 10f, bitmap.getHeight() * 0.4f, paint);
            canvas.drawText("密码: " + password, bitmap.getWidth() / 10f, bitmap.getHeight() * 0.7f, paint);
            String path = saveToGallery(bitmap);
            // Recycling after the save is possible because the result is the file path, not the
            // bitmap.
            bitmap.recycle();
            return path;
        }

        @Override
        protected void onPostExecute(String path) {
            if (listener != null) {
                listener.savePath(path);
            }
        }
    }
}
