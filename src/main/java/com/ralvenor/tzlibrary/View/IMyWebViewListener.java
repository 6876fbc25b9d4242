/*
 * Callbacks through which a web view asks its host to show toasts or log messages.
 */
package com.ralvenor.tzlibrary.View;

public interface IMyWebViewListener {
    void ToastListener(String msg);

    void LogListener(String msg);
}
