package com.liveplayer.utils;

/**
 * Danmaku helper of the player screen, which only creates it: the danmu rows are drawn by the
 * chat list.
 */
public class DanmuUtils {
}
