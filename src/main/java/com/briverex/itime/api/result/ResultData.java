package com.briverex.itime.api.result;

/** A server reply whose data is one value; code 0 means success. */
public class ResultData<T> {
    public int code;
    public String message;
    public T data;

    public boolean isOK() { return code == 0; }
}
