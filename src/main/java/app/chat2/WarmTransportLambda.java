package app.chat2;

import Q3.T4_2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function2;
import app.logging.AppLogger;

/**
 * Coroutine body that warms transportManager for the identity from ensureUserIdentity.
 */
public final class WarmTransportLambda extends U4.i_2 implements Function2 {
    public final InvitesViewModel this$0;

    public WarmTransportLambda(InvitesViewModel invitesViewModel, Continuation continuation) {
        super(2, continuation);
        this.this$0 = invitesViewModel;
    }

    @Override
    public final Continuation e(Continuation completion, Object obj) {
        return new WarmTransportLambda(this.this$0, completion);
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        ((WarmTransportLambda) e((Continuation) continuation, coroutineScope)).k(Unit.INSTANCE);
        // The value of k is dropped; invoke always returns Unit.
        return Unit.INSTANCE;
    }

    @Override
    public final Object k(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        T4_2.b(obj);
        InvitesViewModel invitesViewModel = this.this$0;
        String inviteIdentity = InvitesViewModel.ensureUserIdentity(invitesViewModel);
        if (!j5.f_2.x(inviteIdentity)) {
            // A failed warm is logged and swallowed, so the coroutine still completes. Only
            // Exception is caught, so an Error still propagates.
            try {
                invitesViewModel.transportManager.warm(inviteIdentity);
            } catch (Exception e) {
                AppLogger.INSTANCE.warn("warm transport for invites", new Object[0], e);
            }
        }
        return Unit.INSTANCE;
    }
}
