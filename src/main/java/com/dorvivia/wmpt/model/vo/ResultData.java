/*
 * Generic reply envelope: a status code, a success flag, a message and a payload of type T.
 */
package com.dorvivia.wmpt.model.vo;

/**
 * The server's reply: code 200 and success true when it worked.
 */
public class ResultData<T> {
    private int code;
    /**
     * Primitive like code, so a reply that lacks the field leaves it false, and a reply without
     * code leaves code at 0.
     */
    private boolean success;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Jackson accepts the get prefix for a boolean too, so this still maps to the property
     * success.
     */
    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
