/*
 * Applies the app language to a captured Android Context through LanguageManager.applyLanguage,
 * run as a one-step coroutine body on the Kotlin coroutine types. invoke builds a fresh instance
 * for the given scope and continuation, runs it immediately and returns Unit.
 */
package app.settings;

import android.content.Context;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.Unit;
import app.coroutine.VariableArityLambda;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlin.jvm.functions.Function2;
import app.locale.LanguageManager;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.CoroutineScope;

public final class LicenseSyncCoroutine extends VariableArityLambda implements Function2<Object, Object, Object> {
    public final Context $context;

    public LicenseSyncCoroutine(final Context $context, final Continuation continuation) {
        super(2, continuation);
        this.$context = $context;
    }

    @Override
    public final Continuation create(final Object o, final Continuation continuation) {
        // The scope argument is not kept; only the Context carries over to the new instance.
        return new LicenseSyncCoroutine(this.$context, continuation);
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        final LicenseSyncCoroutine licenseSyncCoroutine = (LicenseSyncCoroutine)this.create((CoroutineScope)o, (Continuation)o2);
        final Unit instance = Unit.INSTANCE;
        licenseSyncCoroutine.invokeSuspend(instance);
        return instance;
    }

    @Override
    public final Object invokeSuspend(final Object o) {
        final CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Kotlin's ResultKt.throwOnFailure rethrows a failed result, so the language is applied
        // only when the incoming result succeeded.
        ResultKt.throwOnFailure(o);
        final MutableStateFlow languageFlow = LanguageManager.language;
        LanguageManager.applyLanguage(this.$context);
        return Unit.INSTANCE;
    }
}
