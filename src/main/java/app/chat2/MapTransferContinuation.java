/*
 * Resumption frame for EventHandler.mergeGroupChats, with slots for the handler, two Maps, an
 * Iterator and a Message.
 */
package app.chat2;

import app.call.EventHandler;
import chat.model.Message;
import kotlin.coroutines.Continuation;

import java.util.Iterator;
import java.util.Map;

public final class MapTransferContinuation extends U4.c_2 {
    public EventHandler L$0;
    public Map L$1;
    public Map L$2;
    public Iterator L$3;
    public Message L$4;
    public Object result;
    public int label;
    public final EventHandler this$0;

    public MapTransferContinuation(EventHandler eventHandler, Continuation continuation) {
        super(continuation);
        this.this$0 = eventHandler;
    }

    @Override
    public final Object k(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // k saves the resumed value, sets label's sign bit and calls mergeGroupChats with a null
        // first argument and this frame.
        return this.this$0.mergeGroupChats(null, this);
    }
}
