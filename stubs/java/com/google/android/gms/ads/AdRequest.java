// Stand-in for Google Mobile Ads' AdRequest (play-services-ads is not served here). What an ad is
// asked for with: here only the test devices the app names.
package com.google.android.gms.ads;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class AdRequest {

    private final Set<String> dispositivosTeste;

    private AdRequest(Builder builder) {
        dispositivosTeste = Collections.unmodifiableSet(new LinkedHashSet<>(builder.dispositivosTeste));
    }

    public static class Builder {
        private final Set<String> dispositivosTeste = new LinkedHashSet<>();

        public Builder addTestDevice(String deviceId) {
            dispositivosTeste.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
