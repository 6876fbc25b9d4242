package com.ralvenor.huanling.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.ralvenor.huanling.application.MyApplication;

public class NetworkUtils {
    public static final int NETWORK_NO = -1;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_4G = 4;
    public static final int NETWORK_3G = 3;
    public static final int NETWORK_2G = 2;
    public static final int NETWORK_UNKNOWN = 5;
    private static final int NETWORK_TYPE_IWLAN = 18;
    private static final int NETWORK_TYPE_GSM = 16;
    private static final int NETWORK_TYPE_TD_SCDMA = 17;

    public static PhoneStatListener mListener;
    public static TelephonyManager mTelephonyManager;

    private NetworkUtils() {
    }

    public static boolean isDownResources = false;


    public static void openWirelessSettings(Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            context.startActivity(new Intent(Settings.ACTION_SETTINGS));
        } else {
            context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        }
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }

    public static boolean isAvailable(Context context) {
        NetworkInfo info = NetworkUtils.getActiveNetworkInfo(context);
        return info != null && info.isAvailable();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = NetworkUtils.getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean is4G(Context context) {
        NetworkInfo info = NetworkUtils.getActiveNetworkInfo(context);
        return info != null && info.isAvailable()
                && info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE;
    }


    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        if (connectivityManager.getActiveNetworkInfo() == null) {
            return false;
        }
        if (connectivityManager != null
                && connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 监听设置
     */
    public static void setTelephonyManagerState(boolean isListen) {
        if (isListen)
            mTelephonyManager.listen(mListener,
                    PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        else
            mTelephonyManager.listen(mListener, PhoneStateListener.LISTEN_NONE);
    }

    public static void getAPNType(Context context) {
        mListener = new PhoneStatListener();
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        setTelephonyManagerState(true);
    }

    private static class PhoneStatListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            // 信号强度
            int level = signalStrength.getLevel();
            switch (getNetWorkType()) {
                case -1: // 其他网络类型
                    isDownResources = false;
                    ToastUtils.show("当前网络错误,信号强度为：" + level);
                    break;
                case 0: // wifi
                    WifiManager wifi_service = (WifiManager) MyApplication.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifi_service.getConnectionInfo();//获取当前wifi连接信息（SSID，rssi等)
                    int rssi = wifiInfo.getRssi();
                    if (rssi > -60) {
                        isDownResources = true;
                    } else {
                        isDownResources = false;
                    }
                    ToastUtils.show("当前网络为wifi,信号强度为：" + rssi);
                    break;
                case 2: // 慢速移动网络
                    isDownResources = false;
                    ToastUtils.show("当前网络为2G移动网络,信号强度为：" + level);
                    break;
                case 1: // 4G
                    if (level >= 4) {
                        isDownResources = true;
                    } else {
                        isDownResources = false;
                    }
                    ToastUtils.show("当前网络为4G移动网络,信号强度为：" + level);
                    break;
                case 3: // 无网络
                    isDownResources = false;
                    ToastUtils.show("当前没有网络,信号强度为：" + level);

                    break;
            }
        }
    }


    /**
     * 0: wifi, 1: 4G, 2: 其他移动网络, 3: 无网络, -1: 其他类型
     */
    public static int getNetWorkType() {
        int mNetWorkType;
        ConnectivityManager manager = (ConnectivityManager) MyApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            String type = networkInfo.getTypeName();
            if (type.equalsIgnoreCase("WIFI")) {
                mNetWorkType = 0;
            } else if (type.equalsIgnoreCase("MOBILE")) {
                mNetWorkType = isFastMobileNetwork(MyApplication.getAppContext()) ? 1
                        : 2;
            } else {
                mNetWorkType = -1;
            }
        } else {
            mNetWorkType = 3;
        }
        return mNetWorkType;
    }

    private static boolean isFastMobileNetwork(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE;
    }
}
