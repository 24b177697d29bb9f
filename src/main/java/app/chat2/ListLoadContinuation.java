/*
 * Resumption frame for ChatViewModel.loadList, with slots for the view model, a List, an Iterator,
 * two Strings and an int.
 */
package app.chat2;

import java.util.Iterator;
import java.util.List;

public final class ListLoadContinuation extends U4.c_2 {
    public ChatViewModel L$0;
    public List L$1;
    public Iterator L$2;
    public String L$3;
    public String L$4;
    public int I$0;
    public Object result;
    public int label;
    public final ChatViewModel this$0;

    public ListLoadContinuation(ChatViewModel chatViewModel, U4.c_2 continuation) {
        super(continuation);
        this.this$0 = chatViewModel;
    }

    @Override
    public final Object k(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // loadList takes only the frame, so unlike most frames here no null argument is passed.
        return this.this$0.loadList(this);
    }
}
