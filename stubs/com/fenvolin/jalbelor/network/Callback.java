// Stand-in for the app's network library: the callbacks of a request.
package com.fenvolin.jalbelor.network;

import com.fenvolin.jalbelor.network.api.IRequestError;

public interface Callback {

    abstract class DefaultCommonCallback<T> implements Callback {

        public abstract void onSuccess(T result);

        public abstract void onFail(IRequestError error);

        public abstract void onFinished();
    }
}
