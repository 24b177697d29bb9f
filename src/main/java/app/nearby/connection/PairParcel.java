/*
 * Pairs an AntennaParcel with a ResultInfo so both travel in one Parcel. equals and hashCode
 * depend on both fields. writeToParcel writes them as fields 1 and 2 inside a header block opened
 * before them and closed after them.
 */
package app.nearby.connection;

import app.parcel.BaseParcelable;
import app.ui.pairing.ParcelWriter;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;

import java.util.Arrays;

/** Parcelable holding an {@link AntennaParcel} and a {@link ResultInfo}. */
public final class PairParcel extends BaseParcelable {

  public static final Parcelable.Creator<PairParcel> CREATOR = new TypedParcelCreator(16);

  /**
   * Both fields are public and stay null until a caller sets them.
   */
  public AntennaParcel first;
  public ResultInfo second;

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o instanceof PairParcel) {
      PairParcel se = (PairParcel) o;
      return Objects.equal(first, se.first) && Objects.equal(second, se.second);
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // The hash uses the same two fields as equals.
    return Arrays.hashCode(new Object[] {first, second});
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    // This position must be passed to finishHeader after both fields are written, or the block is
    // not closed.
    int header = ParcelWriter.beginHeader(20293, dest);
    ParcelWriter.writeParcelable(dest, 1, first, flags, false);
    ParcelWriter.writeParcelable(dest, 2, second, flags, false);
    ParcelWriter.finishHeader(header, dest);
  }
}
