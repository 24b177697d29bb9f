/*
 * Resumption frame for the static ChatViewModel.resolveSessionKey, with slots for the view model,
 * an Object, a Message and a String.
 */
package app.chat2;

import chat.model.Message;

public final class SessionKeyContinuation extends U4.c_2 {
    public ChatViewModel L$0;
    public Object L$1;
    public Message L$2;
    public String L$3;
    public Object result;
    public int label;
    public final ChatViewModel this$0;

    public SessionKeyContinuation(ChatViewModel chatViewModel, U4.c_2 continuation) {
        super(continuation);
        this.this$0 = chatViewModel;
    }

    @Override
    public final Object k(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Because the target is static, the view model is passed explicitly along with this frame.
        return ChatViewModel.resolveSessionKey(this.this$0, this);
    }
}
