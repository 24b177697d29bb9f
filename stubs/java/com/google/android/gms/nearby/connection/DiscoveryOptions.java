// Stand-in for com.google.android.gms.nearby.connection.DiscoveryOptions of Play Services Nearby
// (not served here).
package com.google.android.gms.nearby.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** Options of startDiscovery; only the strategy is kept. */
public final class DiscoveryOptions extends AbstractSafeParcelable {
    public static final Parcelable.Creator<DiscoveryOptions> CREATOR = new Parcelable.Creator<DiscoveryOptions>() {
        @Override
        public DiscoveryOptions createFromParcel(Parcel parcel) {
            int end = SafeParcelReader.validateObjectHeader(parcel);
            int topology = 1;
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                // Only field 1, the strategy's topology, is read and every other field is skipped,
                // whereas the library's options also parcel and keep settings beyond the strategy.
                if (SafeParcelReader.getFieldId(header) == 1) {
                    topology = SafeParcelReader.readInt(parcel, header);
                } else {
                    SafeParcelReader.skipUnknownField(parcel, header);
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new DiscoveryOptions(Strategy.forTopology(topology));
        }

        @Override
        public DiscoveryOptions[] newArray(int size) {
            return new DiscoveryOptions[size];
        }
    };

    private final Strategy strategy;

    private DiscoveryOptions(Strategy strategy) {
        this.strategy = strategy;
    }

    public Strategy getStrategy() {
        return strategy;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, strategy.topology());
        SafeParcelWriter.finishObjectHeader(parcel, start);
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
