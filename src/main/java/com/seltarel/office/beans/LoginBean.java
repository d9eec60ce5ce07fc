/*
 * Gson fills this from a response's "token" field; it stays null if the field is missing.
 */
package com.seltarel.office.beans;

public class LoginBean {

    private String token;

    public String getToken() {
        return token;
    }
}
