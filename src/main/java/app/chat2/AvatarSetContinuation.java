/*
 * Coroutine body that imports a picture from a Uri as a user's avatar through the chat list view
 * model's avatar store, and logs the user id when the import reports success. create copies the
 * captured view model, user id and Uri into a fresh instance, and invoke runs that instance's
 * invokeSuspend once. The body has no suspension point, so it finishes within that call.
 */
package app.chat2;

import android.net.Uri;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import app.logging.AppLogger;

public final class AvatarSetContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ChatListViewModel this$0;
    public final String $userId;
    public final Uri $avatarUri;

    public AvatarSetContinuation(ChatListViewModel chatListViewModel, String str, Uri uri, Continuation continuation) {
        super(2, continuation);
        this.this$0 = chatListViewModel;
        this.$userId = str;
        this.$avatarUri = uri;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        return new AvatarSetContinuation(this.this$0, this.$userId, this.$avatarUri, completion);
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        ((AvatarSetContinuation) create(coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
        // The value of invokeSuspend is dropped, so callers always get Unit.
        return Unit.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed Result passed in is rethrown here, before any import is attempted.
        ResultKt.throwOnFailure(obj);
        // importPhoto returns a boolean; on false nothing is logged and Unit is still returned.
        if (this.this$0.getAvatarStore().importPhoto(this.$avatarUri, this.$userId)) {
            AppLogger.INSTANCE.error("Avatar set for " + this.$userId);
        }
        return Unit.INSTANCE;
    }
}
