/*
 * Resumption frame for FlagSource.awaitFlag, with one FlagSource slot and one boolean slot besides
 * result and label.
 */
package app.chat2;

import flags.FlagSource;
import kotlin.coroutines.Continuation;

public final class FlagResumeContinuation extends U4.c_2 {
    public FlagSource L$0;
    public boolean Z$0;
    public Object result;
    public int label;
    public final FlagSource this$0;

    public FlagResumeContinuation(FlagSource flagSource, Continuation continuation) {
        super(continuation);
        this.this$0 = flagSource;
    }

    @Override
    public final Object k(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // k stores the resumed value, sets label's sign bit and calls awaitFlag with a null first
        // argument and this frame as the continuation.
        return this.this$0.awaitFlag(null, this);
    }
}
