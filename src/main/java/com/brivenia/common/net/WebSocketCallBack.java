package com.brivenia.common.net;

/**
 * Same shape as SocketCallBack, kept separate for calls sent through requestWebSocket.
 */
public interface WebSocketCallBack<T> {
    void callBack(T t);

    void callBackError(String error);

    void callSystem(String info);
}
