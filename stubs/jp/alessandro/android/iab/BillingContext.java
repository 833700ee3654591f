package jp.alessandro.android.iab;

import android.content.Context;

import jp.alessandro.android.iab.logger.SystemLogger;

/**
 * Stand-in for the in-app billing library: what a BillingProcessor works with. The stand-in
 * speaks one API version and needs no context of its own, so it keeps only the key and the logger.
 */
public class BillingContext {

    public static class Builder {
        private String publicKeyBase64;
        private SystemLogger logger = new SystemLogger();

        public Builder setContext(Context context) {
            return this;
        }

        public Builder setPublicKeyBase64(String publicKeyBase64) {
            this.publicKeyBase64 = publicKeyBase64;
            return this;
        }

        public Builder setApiVersion(BillingApi apiVersion) {
            return this;
        }

        public Builder setLogger(SystemLogger logger) {
            this.logger = logger;
            return this;
        }

        public BillingContext build() {
            return new BillingContext(this);
        }
    }

    final String publicKeyBase64;
    final SystemLogger logger;

    private BillingContext(Builder builder) {
        this.publicKeyBase64 = builder.publicKeyBase64;
        this.logger = builder.logger;
    }

}
