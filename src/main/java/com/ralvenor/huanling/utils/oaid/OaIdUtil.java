/*
 * Fetches the device's OAID through MdidSdkHelper.InitSdk and stores it in Preferences under the
 * OAID key. The id arrives in the OnSupport callback rather than as a return value. Nothing is
 * written if the device reports no support, if the supplier is null, or if the id is empty, so any
 * value saved earlier is kept.
 */
package com.ralvenor.huanling.utils.oaid;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;
import com.ralvenor.huanling.utils.Preferences;

public class OaIdUtil {

    /**
     * 向 MSA SDK 获取 oaid, 保存到 Preferences
     */
    public static void getOaid(Context context) {
        MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier supplier) {
                if (!isSupport || supplier == null) {
                    return;
                }
                String oaid = supplier.getOAID();
                if (!TextUtils.isEmpty(oaid)) {
                    Preferences.getPrefer().putString(Preferences.OAID, oaid);
                }
            }
        });
    }
}
