/*
 * Bundles several Nearby Connections actions into one class, with the action picked by an integer
 * opcode that is fixed at construction. accept switches on that opcode. Some cases complete the
 * given TaskResultSource at once with null or TRUE, and two of them call stopAll first. Other
 * cases fill a request parcel, write it with ParcelUtil and send it to the service under a
 * transaction code. In case 9 and the default case the task is handed to a callback stub rather
 * than completed. sendRequest sends an empty RequestParcel whatever the opcode, and onFailure only
 * logs.
 */
package app.nearby.connection;

import app.common.IndexedFactory;
import app.tasks.FailureListener;
import app.tasks.TaskResultSource;

import android.os.Parcel;
import android.util.Log;

import com.google.android.gms.common.api.internal.u_2;

/** Operation to send a request to the Nearby Connections service. */
public final class NearbyOperation
    implements u_2,
        ServiceCall,
        FailureListener,
        ApiOperation {

  /**
   * Each instance holds only its final opcode, so one shared instance can serve every call.
   */
  public static final NearbyOperation NULL_RESULT_OP = new NearbyOperation(0);
  public static final NearbyOperation TRUE_RESULT_OP = new NearbyOperation(1);
  public static final NearbyOperation CALL_AND_TRUE_OP = new NearbyOperation(2);
  public static final NearbyOperation CALL_AND_TRUE_OP_ALT = new NearbyOperation(3);
  public static final NearbyOperation ACQUIRE_OP = new NearbyOperation(4);
  public static final NearbyOperation RELEASE_OP = new NearbyOperation(5);
  public static final NearbyOperation CONNECT_OP = new NearbyOperation(6);
  public static final NearbyOperation SERVICE_OP = new NearbyOperation(7);

  public static final com.google.android.gms.common.api.h_2 DEFAULT_CALLBACK =
      new com.google.android.gms.common.api.h_2();
  public static final IndexedFactory DEFAULT_FACTORY = new IndexedFactory(9);

  public NearbyOperation(int opcode) {
    this.opcode = opcode;
  }

  // The host is not used; only the opcode is kept.
  public NearbyOperation(OperationHost host, int opcode) {
    this.opcode = opcode;
  }

  /**
   * Opcodes with no case in accept, such as 4, 6 and 8, fall through to the default branch.
   */
  public final int opcode;

  @Override
  public void onFailure(Exception ignored) {
    // The exception goes to Log.w, so its stack trace is logged; the opcode does not change this.
    Log.w("NearbyConnections", "Failed to start discovery.", ignored);
  }

  @Override
  public void sendRequest(ApiClient client) {
    com.google.android.gms.common.api.i_2 feat = ConnectionsApiHolder.API;
    // The request parcel is built from a fresh RequestParcel and sent under transaction code 2010;
    // nothing here depends on the opcode.
    ServiceProxy proxy = (NearbyService) client.getService();
    RequestParcel pc = new RequestParcel();
    Parcel pp = proxy.obtainParcel();
    ParcelUtil.writeTypedObject(pp, pc);
    proxy.transact(2010, pp);
  }

  /** Runs the work selected by the opcode and completes the task. */
  @Override
  public void accept(Object clientWrapped, Object completer) {
    // Each case casts both arguments to the types it needs, so a caller passing other types gets a
    // ClassCastException.
    switch (opcode) {
      case 0:
        {
          ApiClient api = (ApiClient) clientWrapped;
          TaskResultSource result = (TaskResultSource) completer;
          com.google.android.gms.common.api.i_2 feat = ConnectionsApiHolder.API;
          // The task completes with null and no service call is made.
          result.setResult(null);
          break;
        }
      case 1:
        {
          ApiClient api = (ApiClient) clientWrapped;
          ((TaskResultSource) completer).setResult(Boolean.TRUE);
          break;
        }
      case 2:
        {
          ApiClient api = (ApiClient) clientWrapped;
          TaskResultSource result = (TaskResultSource) completer;
          com.google.android.gms.common.api.i_2 feat = ConnectionsApiHolder.API;
          // Because stopAll runs first, the task reports TRUE only if stopAll returns without
          // throwing.
          api.stopAll();
          result.setResult(Boolean.TRUE);
          break;
        }
      case 3:
        {
          ApiClient api = (ApiClient) clientWrapped;
          TaskResultSource result = (TaskResultSource) completer;
          com.google.android.gms.common.api.i_2 feat = ConnectionsApiHolder.API;
          // Case 3 does the same work as case 2.
          api.stopAll();
          result.setResult(Boolean.TRUE);
          break;
        }
      case 5:
        {
          ApiClient api = (ApiClient) clientWrapped;
          TaskResultSource result = (TaskResultSource) completer;
          com.google.android.gms.common.api.i_2 feat = ConnectionsApiHolder.API;
          ServiceProxy proxy = (NearbyService) api.getService();
          ListenerRequestParcel ppp7 = new ListenerRequestParcel();
          Parcel pp = proxy.obtainParcel();
          ParcelUtil.writeTypedObject(pp, ppp7);
          proxy.transact(2004, pp);
          // TRUE is set as soon as transact returns, not in reply to anything from the service.
          result.setResult(Boolean.TRUE);
          break;
        }
      case 7:
        {
          // Case 7 completes with null without touching the service.
          NearbyApi api = (NearbyApi) clientWrapped;
          ((TaskResultSource) completer).setResult(null);
          break;
        }
      case 9:
        {
          NearbyApi api = (NearbyApi) clientWrapped;
          TaskResultSource result = (TaskResultSource) completer;
          NearbyServiceApi ss = (NearbyServiceApi) api.getService();
          ConnectionCallbackParcel ppp3 = new ConnectionCallbackParcel();
          // The task is not completed here: ConnectionCallbackStub keeps it, so it finishes only
          // when the service calls back through the stub.
          ppp3.callback = new ConnectionCallbackStub(result);
          Parcel pp = ss.obtainParcel();
          ParcelUtil.writeTypedObject(pp, ppp3);
          ss.transactOneway(1001, pp);
          break;
        }
      default:
        {
          NearbyApi api = (NearbyApi) clientWrapped;
          TaskResultSource result = (TaskResultSource) completer;
          NearbyServiceApi ss = (NearbyServiceApi) api.getService();
          PayloadCallbackParcel ppp5 = new PayloadCallbackParcel();
          // Follows case 9's pattern with a payload stub and code 1002; ACQUIRE_OP and CONNECT_OP
          // take this branch.
          ppp5.callback = new PayloadCallbackStub(result);
          Parcel pp = ss.obtainParcel();
          ParcelUtil.writeTypedObject(pp, ppp5);
          ss.transactOneway(1002, pp);
          break;
        }
    }
  }
}
