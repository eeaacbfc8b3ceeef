package com.brivenia.common.net;

/**
 * Result callback for requetSocet calls; the type parameter named Class shadows java.lang.Class
 * inside this interface.
 */
public interface SocketCallBack<Class> {
    void callBack(Class t);

    void callBackError(String error);

    void callSystem(String info);
}
