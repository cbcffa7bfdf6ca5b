// Stand-in for the Google Mobile Ads SDK, which no registry serves here: a request configuration; test devices are not used.
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {

    public static class Builder {
        /**
         * The IDs are dropped here; the SDK keeps them so those devices get test ads.
         */
        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
