// Stand-in for the streaming library's player callback (cn.nodemedia, not served by any registry).
package cn.nodemedia;

public interface LivePlayerDelegate {
    void onEventCallback(int event, String msg);
}
