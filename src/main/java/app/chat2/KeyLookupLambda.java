/*
 * Coroutine body that writes a display string for the local key into the settings view model's
 * pendingUpload holder. It tries IdentityLookup.identityBase64 on the key manager, then falls back
 * to identityFingerprint, and last to the literal "(no key)", so setValue always gets a non-null
 * string.
 */
package app.chat2;

import kotlin.ResultKt;
import app.data.keys.MessageLockManager;
import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function2;

import java.io.Serializable;

public final class KeyLookupLambda extends kotlin.coroutines.jvm.internal.SuspendLambda implements Function2<Object, Object, Object> {
    public final SettingsViewModel this$0;

    public KeyLookupLambda(SettingsViewModel settingsViewModel, Continuation continuation) {
        super(2, continuation);
        this.this$0 = settingsViewModel;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        return new KeyLookupLambda(this.this$0, completion);
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        ((KeyLookupLambda) create(coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        MessageLockManager fidoKeyManager = this.this$0.getFidoKeyManager();
        Object idBase64 = IdentityLookup.identityBase64(fidoKeyManager);
        String mine;
        // A Result.Failure instance becomes null instead of being thrown, which routes control to
        // the fingerprint fallback.
        if (idBase64 instanceof Result.Failure) mine = null;
        else mine = (String) idBase64;
        if (mine == null) {
            Object fingerprint = IdentityLookup.identityFingerprint(fidoKeyManager);
            // The fingerprint is unwrapped the same way, and a failed or null fingerprint ends in
            // "(no key)".
            mine = (String) (fingerprint instanceof Result.Failure ? null : fingerprint);
            if (mine == null) mine = "(no key)";
        }
        this.this$0.getPendingUpload().setValue(mine);
        return Unit.INSTANCE;
    }
}
