// Stand-in for the Baidu speech SDK's recogniser event listener (the real SDK is not in any registry).
package com.baidu.speech;

public interface EventListener {
    void onEvent(String name, String params, byte[] data, int offset, int length);
}
