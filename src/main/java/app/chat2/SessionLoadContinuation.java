/*
 * Resumption frame for the static ChatViewModel.loadSession, with slots for the view model, a Map,
 * an Iterator and a Message.
 */
package app.chat2;

import chat.model.Message;

import java.util.Iterator;
import java.util.Map;

public final class SessionLoadContinuation extends U4.c_2 {
    public ChatViewModel L$0;
    public Map L$1;
    public Iterator L$2;
    public Message L$3;
    public Object result;
    public int label;
    public final ChatViewModel this$0;

    public SessionLoadContinuation(ChatViewModel chatViewModel, U4.c_2 continuation) {
        super(continuation);
        this.this$0 = chatViewModel;
    }

    @Override
    public final Object k(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // k stores the result, sets label's sign bit and passes the view model and this frame to
        // loadSession.
        return ChatViewModel.loadSession(this.this$0, this);
    }
}
