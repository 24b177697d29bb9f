// Stand-in for com.google.android.gms.nearby.connection.PayloadTransferUpdate of Play Services Nearby
// (not served here).
package com.google.android.gms.nearby.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** Progress of one payload transfer. */
public final class PayloadTransferUpdate extends AbstractSafeParcelable {
    public static final Parcelable.Creator<PayloadTransferUpdate> CREATOR = new Parcelable.Creator<PayloadTransferUpdate>() {
        @Override
        public PayloadTransferUpdate createFromParcel(Parcel parcel) {
            int end = SafeParcelReader.validateObjectHeader(parcel);
            Builder builder = new Builder();
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                        builder.setPayloadId(SafeParcelReader.readLong(parcel, header));
                        break;
                    case 2:
                        builder.setStatus(SafeParcelReader.readInt(parcel, header));
                        break;
                    case 3:
                        builder.setTotalBytes(SafeParcelReader.readLong(parcel, header));
                        break;
                    case 4:
                        builder.setBytesTransferred(SafeParcelReader.readLong(parcel, header));
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(parcel, header);
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end);
            return builder.build();
        }

        @Override
        public PayloadTransferUpdate[] newArray(int size) {
            return new PayloadTransferUpdate[size];
        }
    };

    public @interface Status {
        int SUCCESS = 1;
        int FAILURE = 2;
        int IN_PROGRESS = 3;
        int CANCELED = 4;
    }

    private final long payloadId;
    private final int status;
    private final long totalBytes;
    private final long bytesTransferred;

    private PayloadTransferUpdate(long payloadId, int status, long totalBytes, long bytesTransferred) {
        this.payloadId = payloadId;
        this.status = status;
        this.totalBytes = totalBytes;
        this.bytesTransferred = bytesTransferred;
    }

    public long getPayloadId() {
        return payloadId;
    }

    public int getStatus() {
        return status;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public long getBytesTransferred() {
        return bytesTransferred;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeLong(parcel, 1, payloadId);
        SafeParcelWriter.writeInt(parcel, 2, status);
        SafeParcelWriter.writeLong(parcel, 3, totalBytes);
        SafeParcelWriter.writeLong(parcel, 4, bytesTransferred);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    public static final class Builder {
        private long payloadId;
        private int status = Status.SUCCESS;
        private long totalBytes;
        private long bytesTransferred;

        public Builder setPayloadId(long payloadId) {
            this.payloadId = payloadId;
            return this;
        }

        public Builder setStatus(int status) {
            this.status = status;
            return this;
        }

        public Builder setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
            return this;
        }

        public Builder setBytesTransferred(long bytesTransferred) {
            this.bytesTransferred = bytesTransferred;
            return this;
        }

        public PayloadTransferUpdate build() {
            return new PayloadTransferUpdate(payloadId, status, totalBytes, bytesTransferred);
        }
    }
}
