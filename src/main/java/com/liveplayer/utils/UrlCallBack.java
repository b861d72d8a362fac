/*
 * Declares the two outcome methods shared by HttpUtils and DialogUtils callers.
 */
package com.liveplayer.utils;

/**
 * Answer of a request or a dialog: OkDown on success or confirm, CancelDown on failure or cancel.
 */
public interface UrlCallBack {
    void OkDown(String result);

    void CancelDown(String result);
}
