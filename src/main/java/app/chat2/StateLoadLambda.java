/*
 * Coroutine body that returns whatever the settings view model's
 * appUpdateRepository.checkForUpdate() yields. invoke builds a fresh instance through e and
 * returns k's value, so the check's result reaches the caller instead of being replaced by Unit.
 */
package app.chat2;

import Q3.T4_2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function2;

public final class StateLoadLambda extends U4.i_2 implements Function2 {
    public final SettingsViewModel this$0;

    public StateLoadLambda(SettingsViewModel settingsViewModel, Continuation continuation) {
        super(2, continuation);
        this.this$0 = settingsViewModel;
    }

    @Override
    public final Continuation e(Continuation completion, Object obj) {
        return new StateLoadLambda(this.this$0, completion);
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        // e takes the continuation first and the scope second, the reverse of invoke's order.
        return ((StateLoadLambda) e((Continuation) continuation, coroutineScope)).k(Unit.INSTANCE);
    }

    @Override
    public final Object k(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        T4_2.b(obj);
        return this.this$0.appUpdateRepository.checkForUpdate();
    }
}
