/*
 * 替身: MSA OAID SDK 的入口。本设备的 OAID 在进程内生成一次 (随机 UUID), 每次询问都回答它。
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.supplier.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {

    /**
     * Random per process here; a real OAID persists across launches.
     */
    private static final String OAID = UUID.randomUUID().toString();

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public String getOAID() {
                return OAID;
            }
        });
        return 0;
    }
}
