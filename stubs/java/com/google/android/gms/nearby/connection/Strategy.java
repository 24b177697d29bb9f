// Stand-in for com.google.android.gms.nearby.connection.Strategy of Play Services Nearby (not served
// here).
package com.google.android.gms.nearby.connection;

/** Connection topology; advertiser and discoverer find each other only under the same strategy. */
public final class Strategy {
    public static final Strategy P2P_CLUSTER = new Strategy(1);
    public static final Strategy P2P_STAR = new Strategy(2);
    public static final Strategy P2P_POINT_TO_POINT = new Strategy(3);

    private final int topology;

    private Strategy(int topology) {
        this.topology = topology;
    }

    int topology() {
        return topology;
    }

    static Strategy forTopology(int topology) {
        return topology == 1 ? P2P_CLUSTER : topology == 2 ? P2P_STAR : P2P_POINT_TO_POINT;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Strategy && ((Strategy) other).topology == topology;
    }

    @Override
    public int hashCode() {
        return topology;
    }

    @Override
    public String toString() {
        return this == P2P_CLUSTER ? "P2P_CLUSTER" : this == P2P_STAR ? "P2P_STAR" : "P2P_POINT_TO_POINT";
    }
}
