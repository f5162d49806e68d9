/*
 * Stand-in for the PayU SDK (not served by any registry here): a result code (0 = ok) and the
 * result text or error message.
 */
package com.payu.india.Model;

public class PostData {
    private int code = 0;
    private String result = "";

    public PostData() {
    }

    public PostData(int code, String result) {
        this.code = code;
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    public String getResult() {
        return result;
    }
}
