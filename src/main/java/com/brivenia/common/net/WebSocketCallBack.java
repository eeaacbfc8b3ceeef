package com.brivenia.common.net;

/**
 * Same shape as SocketCallBack, kept separate for calls sent through requetWebSocet.
 */
public interface WebSocketCallBack<Class> {
    void callBack(Class t);

    void callBackError(String error);

    void callSystem(String info);
}
