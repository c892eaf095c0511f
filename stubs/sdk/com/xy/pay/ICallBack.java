// Stand-in for the XY pay SDK's result callback.
package com.xy.pay;

public interface ICallBack {
    void paySuccess();

    void payFailed(int code);
}
