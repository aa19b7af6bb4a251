package com.briverex.itime.api.result;

import java.util.List;

/** A failed request: the server's code and message, or the local exception. */
public class ResultError {
    public static final int CODE_FAIL = 1000;
    public static final int UNKNOWN_HOST = 1002;
    public static final int CODE_PERMISSION_DENY = 403;

    public int code;
    public String message;
    public List<?> data;
    public Throwable exception;
}
