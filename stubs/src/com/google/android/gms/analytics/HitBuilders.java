// Stand-in for Google Analytics' HitBuilders, for running here: builds a hit as a plain map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class AppViewBuilder {

        private final Map<String, String> params = new HashMap<>();

        public AppViewBuilder() {
            params.put("hitType", "appview");
        }

        public AppViewBuilder setNewSession() {
            params.put("session", "start");
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }
}
