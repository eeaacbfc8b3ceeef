/*
 * Maps fixed code strings to message strings, one enum constant each, and resolves a code back to
 * its message with a fallback to the generic server error.
 */
package com.brivenia.common.util;

/**
 * 所有的错误码
 */

public enum ErrorCode {
    SERVER_ERROR("9999", "内部异常"),
    SERVER_NET_TIME_OUT("8000", "访问超时"),
    USER_NOT_EXIST("5001", "用户不存在"),
    PASSWORD_ERROR("5002", "密码错误"),
    TOKEN_IS_EMPTY("5003", "token为空"),
    TOKEN_IS_INVALIDATION("5004", "token失效"),
    TOKEN_IS_SERVICE_BACKERROT("7004", "这个是服务端返回的错误code");


    // 成员变量
    private String code;
    private String msg;

    // 构造方法
    private ErrorCode(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Does a linear scan over values() and returns the message of the first constant whose code
     * equals the argument; for example "5002" yields PASSWORD_ERROR's message, while an unknown
     * code such as "1234" falls through to SERVER_ERROR's message. The argument's own equals is
     * called, so a null code throws NullPointerException.
     */
    public static String getResponseMsg(String code) {
        for (ErrorCode errorCode : values()) {
            if (code.equals(errorCode.getCode())) {
                return errorCode.getMsg();
            }
        }
        return SERVER_ERROR.getMsg();
    }

    /**
     * Demo entry point: prints PASSWORD_ERROR's code, then looks that code up again to show the
     * round trip returning the same message.
     */
    public static void main(String[] args) {
        ErrorCode errorCode = PASSWORD_ERROR;
        System.out.println(errorCode.getCode());
        System.out.println(getResponseMsg(errorCode.getCode()));
    }
}
