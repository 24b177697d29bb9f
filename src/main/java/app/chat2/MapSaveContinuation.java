/*
 * Resumption frame whose k re-enters ChatSyncCollector.loadKeyValues; its slots are the collector,
 * two Strings, two Maps and an Iterator.
 */
package app.chat2;

import kotlin.coroutines.Continuation;

import java.util.Iterator;
import java.util.Map;

public final class MapSaveContinuation extends U4.c_2 {
    public ChatSyncCollector L$0;
    public String L$1;
    public Map L$2;
    public Iterator L$3;
    public Map L$4;
    public String L$5;
    public Object result;
    public int label;
    public final ChatSyncCollector this$0;

    public MapSaveContinuation(ChatSyncCollector chatSyncCollector, Continuation continuation) {
        super(continuation);
        this.this$0 = chatSyncCollector;
    }

    @Override
    public final Object k(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // The fields mirror MapLoadContinuation, but the target here is loadKeyValues rather than
        // process, called with a null first argument.
        return this.this$0.loadKeyValues(null, this);
    }
}
