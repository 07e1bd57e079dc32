/*
 * Carries a response envelope: a numeric code, an untyped data payload and an error hint string,
 * each set and read independently through accessors with no validation.
 */
package com.melnedex.simplerecommendedsystem.domain;

public class Msg {
    private Integer code;
    private Object data;
    private String errorHint;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getErrorHint() {
        return errorHint;
    }

    public void setErrorHint(String errorHint) {
        this.errorHint = errorHint;
    }
}
