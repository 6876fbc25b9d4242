package com.ralvenor.huanling.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.ralvenor.huanling.R;
import com.ralvenor.huanling.activity.BaseActivity;
import com.ralvenor.huanling.application.MyApplication;

import java.util.LinkedList;

public class RuntimePermissionRequest {

    private static LinkedList<OnRequestPermissionsResultCallback> CallList = new LinkedList<>();

    public static boolean request(final String permission, String rationale,
                                  final RuntimePermissionRequest.OnRequestPermissionsResultCallback callback) {
        return request(new String[]{permission}, rationale, callback);
    }

    public static boolean request(final String[] permissions, String rationale,
                                  final RuntimePermissionRequest.OnRequestPermissionsResultCallback callback) {
        final Activity activity = (Activity) MyApplication.getCurContext();
        if (activity == null) {
            // 当前没法请求权限
            return false;
        }
        Context context = MyApplication.getAppContext();
        final int[] grantResults = new int[permissions.length];
        boolean isGranted = true;
        boolean somePermissionNeedByRequest = false;
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            grantResults[i] = ActivityCompat.checkSelfPermission(context, permission);
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                // 这些权限已经被授权
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                // 有些权限需要请求
                isGranted = false;
                somePermissionNeedByRequest = true;
            } else {
                isGranted = false;
            }
        }
        if (isGranted) {
            // 这些权限已经被授权
            ValuesUtils.postTask(new Runnable() {
                @Override
                public void run() {
                    callback.onRequestPermissionsResult(permissions, grantResults);
                }
            });
            return true;
        } else {
            synchronized (CallList) {
                CallList.add(callback);
            }
        }
        // 弹请求框请求一下
        if (somePermissionNeedByRequest && !TextUtils.isEmpty(rationale)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(rationale);
            builder.setCancelable(false);
            builder.setPositiveButton(ValuesUtils.getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(activity, permissions, BaseActivity.REQUEST_CODE_PERMISSIONS_REQUEST);
                }
            });
            builder.show();
        } else {
            ActivityCompat.requestPermissions(activity, permissions, BaseActivity.REQUEST_CODE_PERMISSIONS_REQUEST);
        }

        return true;
    }

    public static void invokeOnRequestPermissionsResultCallback(final String[] permissions,
                                                                final int[] grantResults) {
        synchronized (CallList) {
            if (CallList.size() == 0) {
                return;
            }
            final OnRequestPermissionsResultCallback callback = CallList.remove(0);
            ValuesUtils.postTaskDelay(new Runnable() {
                @Override
                public void run() {
                    callback.onRequestPermissionsResult(permissions, grantResults);
                }
            }, 300);
        }

    }


    public interface OnRequestPermissionsResultCallback {
        void onRequestPermissionsResult(String[] permissions, int[] grantResults);
    }
}
