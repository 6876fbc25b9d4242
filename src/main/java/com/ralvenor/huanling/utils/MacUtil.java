/*
 * Returns the phone's Wi-Fi MAC address as a lowercase, colon-separated hex string, or "" when it
 * cannot be read. Below Android 6.0 it takes the address from WifiManager's connection info; from
 * 6.0 on it reads the hardware address of the wlan0 interface and formats the bytes itself.
 */
package com.ralvenor.huanling.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.net.NetworkInterface;
import java.net.SocketException;

public class MacUtil {

    /**
     * 手机 wifi 的 mac 地址, 取不到时返回 ""
     */
    public static String getMac(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
        }
        // 6.0 起系统接口只返回 02:00:00:00:00:00, 直接读 wlan0 网卡
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder builder = new StringBuilder();
            for (byte b : mac) {
                // %02x prints a byte as its unsigned value, so -1 gives "ff" and 10 gives "0a",
                // two digits per byte.
                builder.append(String.format("%02x:", b));
            }
            return builder.substring(0, builder.length() - 1);
        } catch (SocketException e) {
            return "";
        }
    }
}
