package com.briverex.itime.api.result;

import java.util.List;

/** One page of a longer list. */
public class PageResult<T> {
    public int page;
    public int size;
    public long total;
    public List<T> data;
}
