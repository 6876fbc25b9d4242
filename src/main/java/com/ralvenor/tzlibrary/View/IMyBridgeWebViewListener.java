/*
 * Adds data, load-error and load-finished string callbacks to IMyWebViewListener.
 */
package com.ralvenor.tzlibrary.View;

public interface IMyBridgeWebViewListener extends IMyWebViewListener {
    void DataListener(String msg);

    void loadErrorListener(String msg);

    void loadFinish(String msg);
}
