/*
 * Resumption frame for PairSignalCollector.handleSignal, with slots for a collector and a
 * SignalMessage.
 */
package app.chat2;

import app.signal.SignalMessage;
import kotlin.coroutines.Continuation;

public final class HolderResumeContinuation extends U4.c_2 {
    public PairSignalCollector L$0;
    public SignalMessage L$1;
    public Object result;
    public int label;
    public final PairSignalCollector this$0;

    public HolderResumeContinuation(PairSignalCollector pairSignalCollector, Continuation continuation) {
        super(continuation);
        this.this$0 = pairSignalCollector;
    }

    @Override
    public final Object k(Object obj) {
        this.result = obj;
        // The sign bit is set while the lower label bits are kept: label 3 becomes 0x80000003, and
        // then handleSignal is re-entered with null and this frame.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.handleSignal(null, this);
    }
}
