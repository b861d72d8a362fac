/*
 * Plain holder for one chat message: sender avatar URL, nickname, ids, room, text and time.
 */
package com.com.liveplayer.bean;

public class Record {
    public String headimgurl;
    public String nickname;
    public String openid;
    public String roomid;
    public String text;
    public String time;
    public String unionid;
    public int userId;

    @Override
    public String toString() {
        return super.toString();
    }
}
