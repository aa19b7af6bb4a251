package com.briverex.itime.api.result;

/** A login method bound to the account: type "PHONE" or "WECHAT" and what is shown for it. */
public class BindType {
    public String type;
    public String value;
}
