package com.briverex.itime.api.result;

/** The signed-in account as the server sends it; accessToken is set on login. */
public class User {
    public long id;
    public String phone;
    public String nick;
    public String avatar;
    public String accessToken;
    public boolean needSetPassword;
}
