// Stand-in for the Baidu speech SDK's recogniser event manager (the real SDK is not in any registry).
package com.baidu.speech;

public interface EventManager {
    void send(String name, String params, byte[] data, int offset, int length);

    void registerListener(EventListener listener);

    void unregisterListener(EventListener listener);
}
