// Stand-in for the iFlytek speech SDK's init listener: status 0 is success.
package com.iflytek.cloud;

public interface InitListener {

    void onInit(int status);
}
