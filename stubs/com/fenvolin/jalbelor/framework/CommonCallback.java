// Stand-in for the app's framework library: a callback that travels in an intent extra.
package com.fenvolin.jalbelor.framework;

import java.io.Serializable;

public interface CommonCallback extends Serializable {

    void success();

    void failed(int code, String message);
}
