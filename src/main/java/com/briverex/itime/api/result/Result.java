package com.briverex.itime.api.result;

import java.util.ArrayList;
import java.util.List;

/** A server reply whose data is a list; code 0 means success. */
public class Result<T> {
    public int code;
    public String message;
    public List<T> data = new ArrayList<>();

    public boolean isOK() { return code == 0; }
}
