/*
 * Saves a screenshot of an activity's window to the gallery once storage permission is granted.
 * shotPermission asks RuntimePermissionRequest for WRITE_EXTERNAL_STORAGE, and only the granted
 * path of its callback calls shot. shot draws the decor view into a bitmap, hands it to
 * SystemUtil.saveToGallery, and then asks the media scanner to index the saved file. Every outcome
 * is reported with a toast.
 */
package com.ralvenor.huanling.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

public class ScreenShotUtils {

    /**
     * 先申请存储权限, 再截屏保存到相册
     */
    public static void shotPermission(final Activity activity) {
        RuntimePermissionRequest.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, "保存截图需要存储权限",
                new RuntimePermissionRequest.OnRequestPermissionsResultCallback() {
                    @Override
                    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
                        // An empty result array counts as a refusal, as does a denial of the first
                        // permission.
                        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                            ToastUtils.show("没有存储权限,截屏失败");
                            return;
                        }
                        shot(activity);
                    }
                });
    }

    private static void shot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        String path = SystemUtil.saveToGallery(bitmap);
        // The bitmap is recycled as soon as saveToGallery returns, so the save must be finished
        // with it by then.
        bitmap.recycle();
        if (TextUtils.isEmpty(path)) {
            ToastUtils.show("截屏保存失败");
            return;
        }
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
        ToastUtils.show("截屏已保存到相册!");
    }
}
