/*
 * Resumption state for PairingService.requestPair. On resume it stores the result, sets the
 * label's sign bit and calls requestPair again. A COROUTINE_SUSPENDED answer is passed through
 * unchanged, and any other value is wrapped in a Result.
 */
package app.domain.notify;

import app.core.Result;
import app.coroutine.ContextualContinuation;
import app.intrinsics.CoroutineSingletons;

public final class IpPairReplyContinuation extends ContextualContinuation {
    public Object result;
    public final PairingService handler;
    public int label;

    public IpPairReplyContinuation(PairingService handler,
                                   ContextualContinuation continuation) {
        super(continuation);
        this.handler = handler;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        Object pair = handler.requestPair(null, null, this);
        if (pair == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return pair;
        }
        return new Result(pair);
    }
}
