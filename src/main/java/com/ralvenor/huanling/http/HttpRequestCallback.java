package com.ralvenor.huanling.http;

/**
 * @desc HttpRequestFactory 的请求回调, 结果类型由泛型参数决定
 */
public abstract class HttpRequestCallback<T> extends OkHttpMananger.ResultCallback<T> {
}
