// Stand-in for the push service's SDK (a service that cannot be had here): told how the device's
// registration ended.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String code, String message);
}
