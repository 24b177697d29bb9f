/*
 * Resumption frame for ChatSyncCollector.process, holding one n5.X_2 slot besides result and
 * label.
 */
package app.chat2;

import kotlin.coroutines.Continuation;

public final class FlowResumeContinuation extends U4.c_2 {
    public n5.X_2 L$0;
    public Object result;
    public int label;
    public final ChatSyncCollector this$0;

    public FlowResumeContinuation(ChatSyncCollector chatSyncCollector, Continuation continuation) {
        super(continuation);
        this.this$0 = chatSyncCollector;
    }

    @Override
    public final Object k(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // This is one of three frames in this package whose k re-enters process, each passing a
        // null first argument.
        return this.this$0.process(null, this);
    }
}
