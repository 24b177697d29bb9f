/*
 * Resumption frame for PairSignalCollector.handleChannelStates, with one PairSignalCollector slot
 * besides result and label.
 */
package app.chat2;

import kotlin.coroutines.Continuation;

public final class ChannelStatesContinuation extends U4.c_2 {
    public PairSignalCollector L$0;
    public Object result;
    public int label;
    public final PairSignalCollector this$0;

    public ChannelStatesContinuation(PairSignalCollector pairSignalCollector, Continuation continuation) {
        super(continuation);
        this.this$0 = pairSignalCollector;
    }

    @Override
    public final Object k(Object obj) {
        this.result = obj;
        // Only bit 31 is set, so the lower bits survive: label 1 becomes 0x80000001 before
        // handleChannelStates is re-entered with a null first argument and this frame.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.handleChannelStates(null, this);
    }
}
