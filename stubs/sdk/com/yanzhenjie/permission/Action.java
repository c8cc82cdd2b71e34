// Stand-in for AndPermission's Action callback (the real library is not in any registry).
package com.yanzhenjie.permission;

public interface Action<T> {
    void onAction(T data);
}
