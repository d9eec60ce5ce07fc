package com.seltarel.lib_base.funinterfaces;

/** Receives the parsed answer of one request, or its error code and message. */
public interface IBaseRequestImp<T> {
    void onRequestSuccess(T t);

    void onRequestError(int errorCode, String errorData);
}
