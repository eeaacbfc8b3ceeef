package com.brivenia.common.net;

/**
 * Result callback for requestSocket calls.
 */
public interface SocketCallBack<T> {
    void callBack(T t);

    void callBackError(String error);

    void callSystem(String info);
}
