// Stand-in for com.google.android.gms.nearby.connection.AdvertisingOptions of Play Services Nearby
// (not served here).
package com.google.android.gms.nearby.connection;

/** Options of startAdvertising; only the strategy is kept. */
public final class AdvertisingOptions {
    private final Strategy strategy;

    private AdvertisingOptions(Strategy strategy) {
        this.strategy = strategy;
    }

    public Strategy getStrategy() {
        return strategy;
    }

    public static final class Builder {
        private Strategy strategy = Strategy.P2P_CLUSTER;

        public Builder setStrategy(Strategy strategy) {
            this.strategy = strategy;
            return this;
        }

        public AdvertisingOptions build() {
            return new AdvertisingOptions(strategy);
        }
    }
}
