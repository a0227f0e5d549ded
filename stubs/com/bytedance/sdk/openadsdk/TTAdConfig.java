// Stand-in for the Pangle ad SDK configuration (com.bytedance.sdk.openadsdk.TTAdConfig): the
// settings have no use without ads, so the builder keeps none.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {

    public static class Builder {

        public Builder appId(String appId) {
            return this;
        }

        public Builder useTextureView(boolean use) {
            return this;
        }

        public Builder appName(String name) {
            return this;
        }

        public Builder titleBarTheme(int theme) {
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            return this;
        }

        public Builder allowShowPageWhenScreenLock(boolean allow) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder directDownloadNetworkType(int... types) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public Builder asyncInit(boolean async) {
            return this;
        }

        /**
         * The config built here carries none of the settings, whereas Pangle's builder passes them
         * into the TTAdConfig.
         */
        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
