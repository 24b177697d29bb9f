/*
 * Wraps a single AntennaParcel for parceling. Equality and the hash depend only on that value, and
 * writeToParcel writes it as field 1 inside a header block.
 */
package app.nearby.connection;

import app.parcel.BaseParcelable;
import app.ui.pairing.ParcelWriter;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;

import java.util.Arrays;

/** Parcelable holding a single {@link AntennaParcel}. */
public final class ParcelHolder extends BaseParcelable {

  public static final Parcelable.Creator<ParcelHolder> CREATOR = new TypedParcelCreator(15);

  /**
   * The payload is public, settable and null until assigned.
   */
  public AntennaParcel payload;

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof ParcelHolder) {
      ParcelHolder other = (ParcelHolder) obj;
      return Objects.equal(payload, other.payload);
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // The hash is taken over the one field equals compares.
    return Arrays.hashCode(new Object[] {payload});
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    // The start position is kept so finishHeader can close the block after the single field.
    int start = ParcelWriter.beginHeader(20293, dest);
    ParcelWriter.writeParcelable(dest, 1, payload, flags, false);
    ParcelWriter.finishHeader(start, dest);
  }
}
