package com.liveplayer.utils;

/**
 * Answer of a request or a dialog: OkDown on success or confirm, CancleDown on failure or cancel.
 */
public interface UrlCallBack {
    void OkDown(String result);

    void CancleDown(String result);
}
