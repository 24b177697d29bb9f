/*
 * Resumption frame for ChatSyncCollector.process, with slots for the collector, two Strings, two
 * Maps and an Iterator.
 */
package app.chat2;

import kotlin.coroutines.Continuation;

import java.util.Iterator;
import java.util.Map;

public final class MapLoadContinuation extends U4.c_2 {
    public ChatSyncCollector L$0;
    public String L$1;
    public Map L$2;
    public Iterator L$3;
    public Map L$4;
    public String L$5;
    public Object result;
    public int label;
    public final ChatSyncCollector this$0;

    public MapLoadContinuation(ChatSyncCollector chatSyncCollector, Continuation continuation) {
        super(continuation);
        this.this$0 = chatSyncCollector;
    }

    @Override
    public final Object k(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // The sign bit of label is set first, so label 2 turns into 0x80000002; then process is
        // called with null and this frame.
        return this.this$0.process(null, this);
    }
}
