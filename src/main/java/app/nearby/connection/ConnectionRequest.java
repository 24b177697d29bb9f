/*
 * Carries a listener, an endpoint name, a version, connection options and a zzo value across a
 * Parcel as a keyed field structure. The full constructor turns a raw IBinder into a
 * ResultListener, preferring an implementation in the same process. equals and hashCode both cover
 * all five fields. writeToParcel writes them as fields 1 to 5 inside a header block that is opened
 * before them and closed after them.
 */
package app.nearby.connection;

import app.parcel.BaseParcelable;
import app.ui.pairing.ParcelWriter;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.nearby.connection.zzo;

import java.util.Arrays;

/** Request object for the Nearby Connections service. */
public final class ConnectionRequest extends BaseParcelable {

  public static final Parcelable.Creator<ConnectionRequest> CREATOR = new NearbyParcelCreator(19);
  public final int version;

  /**
   * The no-argument form leaves version at 0 and every reference field null.
   */
  public ConnectionRequest() {
    version = 0;
  }

  public ConnectionRequest(
      IBinder listener,
      String endpointName,
      int version,
      ParcelableOptions connectionOptions,
      zzo callbackInfo) {
    ResultListener resultListener;
    // A null binder gives a null listener, and writeToParcel then writes a null binder for field
    // 1.
    if (listener == null) {
      resultListener = null;
    } else {
      // Use the in-process implementation if there is one, else talk to the binder.
      IInterface local =
          listener.queryLocalInterface(
              "com.google.android.gms.nearby.internal.connection.IResultListener");
      // queryLocalInterface returns an object only when the binder's implementation is in this
      // process; any other binder is wrapped in ResultListenerProxy so calls go across it.
      resultListener =
          local instanceof ResultListener
              ? (ResultListener) local
              : new ResultListenerProxy(listener);
    }
    this.version = version;
    this.listener = resultListener;
    this.endpointName = endpointName;
    this.connectionInfo = connectionOptions;
    this.callbackInfo = callbackInfo;
  }

  public ResultListener listener;
  public String endpointName;
  public ParcelableOptions connectionInfo;
  public zzo callbackInfo;

  @Override
  public final boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (object instanceof ConnectionRequest) {
      ConnectionRequest that = (ConnectionRequest) object;
      // version is boxed for Objects.equal, so it is compared by value.
      return Objects.equal(listener, that.listener)
          && Objects.equal(endpointName, that.endpointName)
          && Objects.equal(version, that.version)
          && Objects.equal(connectionInfo, that.connectionInfo)
          && Objects.equal(callbackInfo, that.callbackInfo);
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // The hash uses the same five fields as equals, so equal requests hash alike.
    return Arrays.hashCode(new Object[] {listener, endpointName, version, connectionInfo, callbackInfo});
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    // The position returned here must reach finishHeader after every field is written, so each
    // field write has to sit between these two calls.
    int start = ParcelWriter.beginHeader(20293, dest);
    IInterface androidClient = listener;
    // Only the listener's binder is written, or null when there is no listener.
    ParcelWriter.writeBinder(dest, 1, androidClient == null ? null : androidClient.asBinder());
    ParcelWriter.writeString(dest, 2, endpointName, false);
    // The int field has no writer helper here, so its header for field 3 is written by hand and
    // the raw int follows it.
    ParcelWriter.writeFieldHeader(dest, 3, 4);
    dest.writeInt(version);
    ParcelWriter.writeParcelable(dest, 4, connectionInfo, flags, false);
    ParcelWriter.writeParcelable(dest, 5, callbackInfo, flags, false);
    ParcelWriter.finishHeader(start, dest);
  }
}
