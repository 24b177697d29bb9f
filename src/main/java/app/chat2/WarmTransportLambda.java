/*
 * Coroutine body that gets the user's identity from InvitesViewModel.ensureUserIdentity and,
 * unless it is blank, asks the transport manager to start for it. Any Exception from startIfNeeded
 * is logged as a warning and swallowed, so the coroutine completes with Unit either way.
 */
package app.chat2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import app.logging.AppLogger;
import kotlin.text.StringsKt;

public final class WarmTransportLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final InvitesViewModel this$0;

    public WarmTransportLambda(InvitesViewModel invitesViewModel, Continuation continuation) {
        super(2, continuation);
        this.this$0 = invitesViewModel;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        // create makes a fresh instance for each run, carrying only the view model.
        return new WarmTransportLambda(this.this$0, completion);
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        ((WarmTransportLambda) create(coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
        // The value of invokeSuspend is dropped; invoke always returns Unit.
        return Unit.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        InvitesViewModel invitesViewModel = this.this$0;
        String inviteIdentity = invitesViewModel.ensureUserIdentity();
        // Blank means empty or whitespace only; such identities skip startIfNeeded without any log
        // line.
        if (!StringsKt.isBlank(inviteIdentity)) {
            try {
                invitesViewModel.getTransportManager().startIfNeeded(inviteIdentity);
            } catch (Exception e) {
                // The failure is logged with no format arguments and the exception attached, and
                // execution then continues to return Unit.
                AppLogger.INSTANCE.warn("warm transport for invites", new Object[0], e);
            }
        }
        return Unit.INSTANCE;
    }
}
