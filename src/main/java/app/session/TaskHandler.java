/*
 * One class plays many unrelated roles, and the int kind chosen at construction decides which. The
 * role-specific object sits in target, and each method casts target to the type its role expects,
 * so a method only works on an instance built for that role. The roles cover several areas:
 * pointer-node lists that dispatch and prune input; remote-service calls that write a Parcel and
 * transact with a fixed code; barcode field accessors; the camera preview surface provider; SDP
 * callbacks for a CallController; a Long scope stack for checking data items; keyframe segments
 * for animation; and keyboard and focus helpers. Constructors build the matching target shape, so
 * methods such as notifyDone or currentScope depend on the kind chosen there.
 */
package app.session;

import base.ClosableImage;
import app.bundle.DispatchTask;
import base.PointerEvent;
import base.SurfaceProvider;
import base.SurfaceRequest;
import app.bundle.SwitchRunnable;

import camera.CameraInternal;

import requests.ServiceRequest;

import remote.RemoteClient;
import remote.RemoteParcels;
import remote.RemoteService;

import support.BarcodeData;
import support.Checks;
import support.Threads;

import uwb.ApiClient;
import app.nearby.connection.ControlParcel;
import app.nearby.connection.DefaultParcel;
import uwb.NearbyApi;
import uwb.NearbyServiceApi;
import uwb.ParcelWriter;
import uwb.RangingCallback;
import uwb.RangingSession;
import uwb.ReadFileCoroutine;
import uwb.SessionHandle;
import uwb.SessionParams;
import app.nearby.connection.StartRangingRequest;
import uwb.UwbOperation;
import uwb.UwbServiceProxy;

import snapshot.EqualityPolicies;
import snapshot.StateHolder;

import animation.AnimationSpecs;
import animation.FloatSpec;
import animation.ParcelUtil;

import identity.AuthorizationCallback;
import identity.AuthorizationClient;
import identity.AuthorizationService;
import identity.IdentityClient;
import identity.IdentityParcels;
import identity.IdentityRequest;
import identity.IdentityService;
import identity.IdentityServiceProxy;
import identity.ResultCallback;

import binder.TaskResultCallback;

import app.inject.FileAttachment;

import cache.CacheEntry;
import cache.CacheSnapshot;
import cache.DiskCache;
import cache.Snapshot;

import tasks.PendingTask;
import tasks.TaskSource;

import futures.DeferredAction;
import futures.FutureCallback;
import futures.FutureChain;
import futures.ListFuture;

import barcode.BarcodeSource;

import preview.ImplementationMode;
import preview.MeteringPointFactory;
import preview.PreviewImplementation;
import preview.PreviewView;
import preview.StreamStateObserver;
import preview.SurfaceViewImplementation;
import preview.TextureViewImplementation;

import dispatch.CallbackDispatcher;

import logging.Logger;

import input.PointerChanges;

import layout.Coordinates;

import collection.ItemVector;

import pointer.PointerNode;

import model.StateValue;

import android.graphics.Point;
import android.graphics.Rect;
import android.media.Image;
import android.os.IInterface;
import android.os.Parcel;
import android.util.Rational;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.work.impl.WorkDatabase_Impl;

import com.google.android.gms.auth.api.identity.AuthorizationRequest;
import com.google.android.gms.common.api.internal.u_2;
import com.google.android.gms.nearby.uwb.RangingControleeParameters;

import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

import si.privarex.securechat.SecureChatApp;

public class TaskHandler implements FutureCallback, BarcodeSource, CallbackToFutureAdapter.Resolver, u_2,
        ComponentSupplier, SdpObserver, SurfaceProvider, AnimationSpecs, Observer {
    // Selects which of the roles below this instance plays.
    public final int kind;
    /**
     * Holds the object for the current role; methods cast it without checking, so a call meant for
     * another role fails with ClassCastException.
     */
    public Object target;

    @Override
    public void onChanged(Object o) {
        // Null values are ignored; for a non-null owner the target fragment's J0 flag decides
        // whether an IllegalStateException is thrown.
        LifecycleOwner owner = (LifecycleOwner) o;
        if (owner != null) {
            androidx.fragment.app.j fragment = (androidx.fragment.app.j) target;
            if (fragment.J0) {
                throw new IllegalStateException("Fragment " + fragment + " did not return a View from onCreateView() or this was called before onCreateView().");
            }
        }
    }

    /**
     * Runs dispatchMainPass on every child in index order and reports whether any of them returned
     * true; an empty vector returns false without entering the loop.
     */
    public boolean processAll(PointerChanges changes, Coordinates coordinates, PointerEvent event, boolean inBounds) {
        ItemVector children = (ItemVector) target;
        boolean dispatched = false;
        int count = children.size;
        if (count > 0) {
            Object[] items = children.items;
            int index = 0;
            do {
                // The call sits before the || so it runs for every node even after an earlier one
                // returned true; for results false, true, false all three run and the method
                // returns true.
                dispatched = ((PointerNode) items[index]).dispatchMainPass(changes, coordinates, event, inBounds) || dispatched;
                index++;
            } while (index < count);
        }
        return dispatched;
    }

    @Override
    public void accept(Object api, Object completion) {
        // Kinds 6, 8, 9, 19 and 20 write a Parcel and transact with the service taken from api,
        // kind 18 delegates to a UwbOperation, and every other kind runs target as a
        // DeferredAction.
        int kind = this.kind;
        if (kind == 6) {
            com.google.android.gms.common.internal.f_2 client = (RemoteClient) api;
            TaskSource source = (TaskSource) completion;
            TaskResultCallback callback = new TaskResultCallback(1, source);
            RemoteService service = (RemoteService) client.getService();
            Parcel parcel = Parcel.obtain();
            // The body is written in this order: interface token, callback binder, a 1 flag, then
            // the request's own fields.
            parcel.writeInterfaceToken(service.descriptor);
            int marker = RemoteParcels.marker;
            parcel.writeStrongBinder(callback);
            ServiceRequest request = (ServiceRequest) target;
            // The 1 placed before writeToParcel is the usual non-null marker for a parcelable
            // argument.
            parcel.writeInt(1);
            request.writeToParcel(parcel, 0);
            // Transaction code 2; the task result arrives later through the TaskResultCallback
            // binder, not from this call.
            service.transact(2, parcel);
            return;
        }
        if (kind == 8) {
            com.google.android.gms.common.internal.f_2 client = (IdentityClient) api;
            TaskSource source = (TaskSource) completion;
            IdentityRequest request = (IdentityRequest) target;
            ResultCallback callback = new ResultCallback(0, source);
            IdentityServiceProxy service = (IdentityService) client.getService();
            Parcel parcel = service.obtainData();
            int marker = IdentityParcels.marker;
            parcel.writeStrongBinder(callback);
            // Only the request's payload string follows the callback binder; the request is sent
            // with code 2.
            parcel.writeString(request.payload);
            service.transact(2, parcel);
            return;
        }
        if (kind == 9) {
            com.google.android.gms.common.internal.f_2 client = (AuthorizationClient) api;
            TaskSource source = (TaskSource) completion;
            IInterface callback = new AuthorizationCallback(5, source);
            IdentityServiceProxy service = (AuthorizationService) client.getService();
            AuthorizationRequest request = (AuthorizationRequest) target;
            com.google.android.gms.common.internal.s_2.i(request);
            Parcel parcel = service.obtainData();
            int marker = IdentityParcels.marker;
            parcel.writeStrongBinder(callback.asBinder());
            IdentityParcels.writeParcelable(parcel, request);
            // The authorization request goes out as a parcelable with transaction code 1, and
            // AuthorizationCallback carries the completion.
            service.transact(1, parcel);
            return;
        }
        if (kind == 18) {
            ApiClient apiClient = (ApiClient) api;
            ((UwbOperation) target).execute(apiClient, new ReadFileCoroutine((TaskSource) completion));
            // Completion is wrapped in ReadFileCoroutine and handed to the operation, so the task
            // finishes wherever that operation completes it.
            return;
        }
        if (kind == 19) {
            com.google.android.gms.common.internal.f_2 nearbyApi = (NearbyApi) api;
            TaskSource source = (TaskSource) completion;
            RangingSession session = (RangingSession) target;
            UwbServiceProxy service = (NearbyServiceApi) nearbyApi.getService();
            SessionParams params = new SessionParams();
            SessionHandle handle = session.handle;
            // A session without a handle throws NullPointerException here, before any Parcel is
            // obtained or sent.
            Objects.requireNonNull(handle);
            params.handle = handle;
            Parcel parcel = service.obtainData();
            ParcelWriter.writeParcelable(parcel, params);
            service.transact(1016, parcel);
            // The task is completed with null right after the code 1016 transaction returns,
            // without waiting for a reply from the service.
            source.setResult(null);
        } else {
            // Reached by any kind other than 6, 8, 9, 18, 19 and 20; if run throws, the task is
            // never completed.
            if (kind != 20) {
                ((DeferredAction) target).run();
                ((TaskSource) completion).setResult(null);
                return;
            }
            com.google.android.gms.common.internal.f_2 nearbyApi = (NearbyApi) api;
            TaskSource source = (TaskSource) completion;
            UwbServiceProxy service = (NearbyServiceApi) nearbyApi.getService();
            StartRangingRequest startRangingRequest = new StartRangingRequest();
            ControlParcel controlParcel = new ControlParcel();
            DefaultParcel defaultParcel = new DefaultParcel();
            RangingControleeParameters rangingControleeParameters = (RangingControleeParameters) target;
            // The controlee's address bytes, sub-session id and sub-session key are copied into a
            // ControlParcel nested in the StartRangingRequest.
            defaultParcel.address = rangingControleeParameters.getAddress().getAddress();
            controlParcel.address = defaultParcel;
            controlParcel.subSessionId = rangingControleeParameters.getSubSessionId();
            controlParcel.subSessionKey = rangingControleeParameters.getSubSessionKey();
            startRangingRequest.params = controlParcel;
            // Unlike kind 19, nothing completes source here; RangingCallback holds it for the
            // ranging result after the code 1012 transaction.
            startRangingRequest.callback = new RangingCallback(source);
            Parcel parcel = service.obtainData();
            ParcelWriter.writeParcelable(parcel, startRangingRequest);
            service.transact(1012, parcel);
        }
    }

    /**
     * Expects the nested shape built by the kind 26 constructor: a TaskHandler whose own target is
     * a PendingTask.
     */
    public void notifyDone() {
        ((PendingTask) ((TaskHandler) target).target).complete(null);
    }

    public void removeFinished(PointerEvent event) {
        ItemVector children = (ItemVector) target;
        // Walks from the end so that removeAt does not shift entries that have not been checked
        // yet; nodes left with no pointer ids are dropped.
        for (int i = children.size - 1; -1 < i; i--) {
            if (((PointerNode) children.items[i]).pointerIds.size == 0) {
                children.removeAt(i);
            }
        }
    }

    @Override
    public void onResult(Object value) {
        Void result = (Void) value;
    }

    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        // Kind 4 stores the completer in a FutureChain and every other kind in a ListFuture;
        // checkState throws if a completer is already present, so each target accepts only one.
        // The returned string is the debug tag for the future.
        int i = this.kind;
        if (i != 4) {
            ListFuture listFuture = (ListFuture) target;
            Checks.checkState(listFuture.completer == null, "The result can only set once!");
            listFuture.completer = completer;
            return "ListFuture[" + this + "]";
        } else {
            FutureChain futureChain = (FutureChain) target;
            Checks.checkState(futureChain.completer == null, "The result can only set once!");
            futureChain.completer = completer;
            return "FutureChain[" + futureChain + "]";
        }
    }

    @Override
    public int getFormat() {
        return ((BarcodeData) target).format;
    }

    @Override
    public void onSurfaceRequested(SurfaceRequest request) {
        // Work on the view happens only on the main thread; from any other thread the request is
        // handed to a SwitchRunnable on the view's main executor.
        if (Threads.isMainThread()) {
            Logger.debug("PreviewView", "Surface requested by Preview.");
            CameraInternal camera = request.camera;
            ((PreviewView) target).cameraInfo = camera.getCameraInfo();
            MeteringPointFactory pointFactory = ((PreviewView) target).meteringPointFactory;
            Rect sensorRect = camera.getCameraControl().getSensorRect();
            new Rational(sensorRect.width(), sensorRect.height());
            // The sensor rectangle is written while holding the factory's monitor.
            synchronized (pointFactory) {
                pointFactory.sensorRect = sensorRect;
            }
            request.setTransformationInfoListener(((PreviewView) target).getContext().getMainExecutor(), new CallbackDispatcher(this, camera, request, 5));
            PreviewView previewView = (PreviewView) target;
            PreviewImplementation implementation = previewView.implementation;
            ImplementationMode mode = previewView.implementationMode;
            // The current implementation is kept only when it is a SurfaceViewImplementation and
            // no texture view is needed; otherwise shouldUseTextureView chooses between a new
            // TextureViewImplementation and a new SurfaceViewImplementation.
            if (!(implementation instanceof SurfaceViewImplementation) || PreviewView.shouldUseTextureView(request, mode)) {
                PreviewView owner = (PreviewView) target;
                if (PreviewView.shouldUseTextureView(request, owner.implementationMode)) {
                    PreviewView textureOwner = (PreviewView) target;
                    TextureViewImplementation textureImplementation = new TextureViewImplementation(textureOwner, textureOwner.previewTransform);
                    // A new texture implementation starts not detached and with an empty
                    // next-frame completer reference.
                    textureImplementation.surfaceDetached = false;
                    textureImplementation.nextFrameCompleter = new AtomicReference();
                    owner.implementation = textureImplementation;
                } else {
                    owner.implementation = new SurfaceViewImplementation((PreviewView) owner, owner.previewTransform);
                }
            }
            PreviewView current = (PreviewView) target;
            // Built from the implementation chosen just above, so it must follow that selection;
            // it is stored as the active observer and registered for camera state on the main
            // executor.
            StreamStateObserver streamStateObserver = new StreamStateObserver(camera.getCameraInfo(), current.streamState, current.implementation);
            ((PreviewView) target).activeStreamStateObserver.set(streamStateObserver);
            camera.getCameraState().addObserver(((PreviewView) target).getContext().getMainExecutor(), streamStateObserver);
            ((PreviewView) target).implementation.onSurfaceRequested(request, new CallbackDispatcher(this, streamStateObserver, camera, 6));
            PreviewView parent = (PreviewView) target;
            // The overlay is added only when it is not already a child, so repeated surface
            // requests do not add it twice.
            if (parent.indexOfChild(parent.overlayView) == -1) {
                PreviewView container = (PreviewView) target;
                container.addView(container.overlayView);
            }
        } else {
            ((PreviewView) target).getContext().getMainExecutor().execute(new SwitchRunnable(this, 18, request));
        }
    }

    @Override
    public void onFailure(Throwable error) {
        // Any Throwable from close, checked or not, is rethrown unchanged through rethrow.
        try {
            ((ClosableImage) target).close();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public Rect getBoundingBox() {
        // Takes the minimum and maximum x and y over all corner points; points (2,5) and (8,1)
        // give Rect(2,1,8,5). Null points give null, and an empty array leaves the starting
        // extremes in the Rect.
        Point[] points = ((BarcodeData) target).points;
        Rect box = null;
        if (points != null) {
            int right = Integer.MIN_VALUE;
            int left = Integer.MAX_VALUE;
            int top = Integer.MAX_VALUE;
            int bottom = Integer.MIN_VALUE;
            for (int i = 0; i < points.length; i++) {
                Point point = points[i];
                left = Math.min(left, point.x);
                right = Math.max(right, point.x);
                top = Math.min(top, point.y);
                bottom = Math.max(bottom, point.y);
            }
            box = new Rect(left, top, right, bottom);
        }
        return box;
    }

    public ByteBuffer getBuffer2() {
        return ((Image.Plane) target).getBuffer();
    }

    @Override
    public String getLabel() {
        return ((BarcodeData) target).label;
    }

    @Override
    public int getSize() {
        return ((BarcodeData) target).size;
    }

    @Override
    public Point[] getPoints() {
        return ((BarcodeData) target).points;
    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
    }

    @Override
    public void onCreateFailure(String str) {
    }

    /**
     * Marks the description applied before flushing pending work, then moves the UI state to a
     * copy that shows "Connecting".
     */
    @Override
    public void onSetSuccess() {
        CallController callController = (CallController) target;
        callController.descriptionApplied = true;
        CallController.flushPending(callController);
        callController.updateState(CallUi.copy((CallUi) callController.uiState.getValue(), null, false, false, "Connecting", 255));
    }

    /**
     * The SDP error text is passed unchanged to the controller's error handler.
     */
    @Override
    public void onSetFailure(String str) {
        ((CallController) target).handleError(str);
    }

    public int getPixelStride2() {
        return ((Image.Plane) target).getPixelStride();
    }

    public int getRowStride2() {
        return ((Image.Plane) target).getRowStride();
    }

    @Override
    public Object get() {
        // Each call builds a new FileAttachment (the singleton component).
        ApplicationContextModule applicationContextModule = new ApplicationContextModule((SecureChatApp) this.target);
        return new FileAttachment(applicationContextModule);
    }

    /**
     * The index is ignored, so every call returns the same FloatSpec.
     */
    @Override
    public FloatSpec get(int i) {
        return (FloatSpec) target;
    }

    public TaskHandler(int kind) {
        this.kind = kind;
        // Kind 25 gets a pointer-node vector, kind 26 a nested kind 27 handler, kind 27 a
        // PendingTask, and every other kind an ArrayDeque used as the scope stack.
        switch (kind) {
            case 25:
                this.target = new ItemVector(new PointerNode[16]);
                break;
            case 26:
                this.target = new TaskHandler(27);
                break;
            case 27:
                this.target = new PendingTask();
                break;
            default:
                this.target = new ArrayDeque(16);
                break;
        }
    }

    public TaskHandler(WorkDatabase_Impl impl) {
        this.kind = 0;
        this.target = impl;
        new InsertionAdapter(impl, 3);
    }

    public TaskHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Target stays null here.
     */
    public TaskHandler(int kind, boolean z) {
        this.kind = kind;
    }

    public TaskHandler(com.google.android.gms.common.api.m_2 api, Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Does nothing without a view; otherwise it hides the soft keyboard for that view's window
     * token.
     */
    public void hideKeyboard() {
        View view = (View) this.target;
        if (view != null) {
            ((InputMethodManager) view.getContext().getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Kind 28 keeps a TaskAdapter built from the EditText rather than the EditText itself.
     */
    public TaskHandler(EditText editText) {
        this.kind = 28;
        this.target = new TaskAdapter(editText);
    }

    public void requestViewFocus() {
        View view = (View) this.target;
        if (view == null) {
            return;
        }
        View focused;
        // The view itself takes focus if it is in edit mode or is a text editor; otherwise the
        // root's current focus is used, with the content view as fallback.
        if (view.isInEditMode() || view.onCheckIsTextEditor()) {
            view.requestFocus();
            focused = view;
        } else {
            focused = view.getRootView().findFocus();
        }
        if (focused == null) {
            focused = view.getRootView().findViewById(android.R.id.content);
        }
        // The DispatchTask is posted only when the chosen view exists and its window has focus.
        if (focused == null || !focused.hasWindowFocus()) {
            return;
        }
        focused.post(new DispatchTask(focused, 23));
    }

    public void runPending() {
        int i = 0;
        while (i < ((ItemVector) this.target).size) {
            PointerNode node = (PointerNode) ((ItemVector) this.target).items[i];
            // Only attached nodes advance the index, and each of them prunes its own detached
            // nodes.
            if (node.modifierNode.attached) {
                i++;
                node.removeDetachedNodes();
            } else {
                // Removal shifts the next node into this index.
                node.dispatchCancel();
                ((ItemVector) this.target).removeAt(i);
            }
        }
    }

    /**
     * n time points give n-1 segments; values needs one row per time point, because each segment
     * pairs row i with row i+1.
     */
    public TaskHandler(int[] modes, float[] timePoints, float[][] values) {
        this.kind = 23;
        int length = timePoints.length - 1;
        ParcelUtil[][] segments = new ParcelUtil[length][];
        int lastMode = 1;
        int mode = 1;
        for (int i3 = 0; i3 < length; i3++) {
            // Mode codes map 0→3, 1→1, 2→2, 4→4 and 5→5, while 3 alternates between 1 and 2 based
            // on lastMode; modes [3,3] give 2 then 1. Any other code keeps the previous mode.
            switch (modes[i3]) {
                case 0:
                    mode = 3;
                    break;
                case 1:
                    lastMode = 1;
                    mode = 1;
                    break;
                case 2:
                    lastMode = 2;
                    mode = 2;
                    break;
                case 3:
                    if (lastMode != 1) {
                        lastMode = 1;
                    } else {
                        lastMode = 2;
                    }
                    mode = lastMode;
                    break;
                case 4:
                    mode = 4;
                    break;
                case 5:
                    mode = 5;
                    break;
            }
            float[] pointValues = values[i3];
            // Rounds half the row length up, so a row of 4 values gives 2 ParcelUtil entries from
            // the (x,y) pairs at offsets 0 and 2.
            int count = (pointValues.length / 2) + (pointValues.length % 2);
            ParcelUtil[] row = new ParcelUtil[count];
            for (int i4 = 0; i4 < count; i4++) {
                int offset = i4 * 2;
                row[i4] = new ParcelUtil(mode, timePoints[i3], timePoints[i3 + 1], values[i3][offset], values[i3][offset + 1], values[i3 + 1][offset], values[i3 + 1][offset + 1]);
            }
            segments[i3] = row;
        }
        this.target = segments;
    }

    public TaskHandler(StateValue value) {
        this.kind = 22;
        // Kind 22 wraps the value in a StateHolder that uses the default equality policy.
        this.target = new StateHolder(EqualityPolicies.DEFAULT, value);
    }

    public void checkComplete() throws IOException {
        // The scope stack must be empty once a data item is finished; the message reports the
        // stack size and the top scope.
        if (!((ArrayDeque) this.target).isEmpty()) {
            throw new IOException("data item not completed, stackSize: " + ((ArrayDeque) this.target).size() + " scope: " + currentScope());
        }
    }

    public void expectScope(long j) throws IOException {
        long scope = currentScope();
        // Passes when the top scope equals j, and also for any top other than -1 and -2; only
        // those two throw. For example, j=5 with top -1 throws "found -1".
        if (scope == j) {
            return;
        }
        if (scope != -1L) {
            if (scope != -2L) {
                return;
            }
            scope = -2L;
        }
        throw new IOException("expected non-string scope or scope " + j + " but found " + scope);
    }

    public long currentScope() {
        // An empty stack reads as scope 0; otherwise the head of the deque is unboxed from Long.
        return ((ArrayDeque) this.target).isEmpty() ? 0L : (Long) ((ArrayDeque) this.target).peek();
    }

    public CacheSnapshot findMatch() {
        SdpObserverHolder holder = (SdpObserverHolder) this.target;
        DiskCache cache = (DiskCache) holder.cache;
        Snapshot snapshot;
        // Completing the holder and reading the snapshot happen under the cache's lock, so code
        // that also locks the cache sees both as one step; a missing key returns null.
        synchronized (cache) {
            holder.complete(true);
            snapshot = cache.get(((CacheEntry) holder.entry).key);
        }
        return snapshot != null ? new CacheSnapshot(snapshot) : null;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked Throwable leave a method without a throws clause; the
        // declared RuntimeException return type is never actually produced.
        throw (T) thrown;
    }
}
