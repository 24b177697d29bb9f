/*
 * Resumption frame for ChatSyncCollector.process, with slots for the collector, an Iterator, a
 * GroupMember and a String.
 */
package app.chat2;

import chat.model.GroupMember;
import kotlin.coroutines.Continuation;

import java.util.Iterator;

public final class ListSyncContinuation extends U4.c_2 {
    public ChatSyncCollector L$0;
    public Iterator L$1;
    public GroupMember L$2;
    public String L$3;
    public Object result;
    public int label;
    public final ChatSyncCollector this$0;

    public ListSyncContinuation(ChatSyncCollector chatSyncCollector, Continuation continuation) {
        super(continuation);
        this.this$0 = chatSyncCollector;
    }

    @Override
    public final Object k(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // k records the result, sets label's sign bit and re-enters process with a null first
        // argument and this frame.
        return this.this$0.process(null, this);
    }
}
