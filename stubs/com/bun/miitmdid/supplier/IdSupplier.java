/*
 * 替身: MSA OAID SDK 提供的设备标识。
 */
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    String getOAID();
}
