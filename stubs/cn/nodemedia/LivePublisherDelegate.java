// Stand-in for the streaming library's publisher callback (cn.nodemedia, not served by any registry).
package cn.nodemedia;

public interface LivePublisherDelegate {
    void onEventCallback(int event, String msg);
}
