/*
 * 替身: 移动安全联盟 (MSA) OAID SDK 的本地替代, 注册源里没有这个包。
 * 真 SDK 在这里加载它的本地库; 替身没有本地库, 无事可做。
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    public static void InitEntry(Context base) {
    }
}
