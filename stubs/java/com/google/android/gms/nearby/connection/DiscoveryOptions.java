// Stand-in for com.google.android.gms.nearby.connection.DiscoveryOptions of Play Services Nearby
// (not served here).
package com.google.android.gms.nearby.connection;

/** Options of startDiscovery; only the strategy is kept. */
public final class DiscoveryOptions {
    private final Strategy strategy;

    private DiscoveryOptions(Strategy strategy) {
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

        public DiscoveryOptions build() {
            return new DiscoveryOptions(strategy);
        }
    }
}
