package com.seltarel.lib_base.net;

/** What LibRequest hands its answer to, on the main thread. */
public abstract class ARequstCall<T> {
    public abstract void onSuccessCall(T back);

    public abstract void onFailedCall(int errorCode, String errorData);
}
