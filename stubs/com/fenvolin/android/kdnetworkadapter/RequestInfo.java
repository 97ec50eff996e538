// Stand-in for the app's network adapter: one request, its parameters and its extras (scope, name,
// version of the back-end API).
package com.fenvolin.android.kdnetworkadapter;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RequestInfo {

    private final Bundle mExtraInfo;
    private final Map<String, Object> mRequest;

    private RequestInfo(Builder builder) {
        mExtraInfo = builder.mExtraInfo;
        mRequest = builder.mRequest;
    }

    public Bundle getExtraInfo() {
        return mExtraInfo;
    }

    public Map<String, Object> getRequest() {
        return mRequest;
    }

    public static class Builder {

        private final Bundle mExtraInfo = new Bundle();
        private final Map<String, Object> mRequest = new HashMap<>();

        public Builder addExtraInfo(Bundle extraInfo) {
            mExtraInfo.putAll(extraInfo);
            return this;
        }

        public Builder request(Map<String, Object> request) {
            mRequest.putAll(request);
            return this;
        }

        public RequestInfo build() {
            return new RequestInfo(this);
        }
    }
}
