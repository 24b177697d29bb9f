/*
 * Resumption frame for the static PairingViewModel.createIpContact, holding two Object slots,
 * three Strings and two Serializables besides result and label.
 */
package app.chat2;

import java.io.Serializable;

public final class StoreResumeContinuation extends U4.c_2 {
    public Object L$0;
    public String L$1;
    public Object L$2;
    public Serializable L$3;
    public Serializable L$4;
    public String L$5;
    public String L$6;
    public Object result;
    public int label;
    public final PairingViewModel this$0;

    public StoreResumeContinuation(PairingViewModel pairingViewModel, U4.c_2 continuation) {
        super(continuation);
        this.this$0 = pairingViewModel;
    }

    @Override
    public final Object k(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // label 1 becomes 0x80000001 here, and createIpContact is then called with the view model,
        // null and this frame.
        return PairingViewModel.createIpContact(this.this$0, null, this);
    }
}
