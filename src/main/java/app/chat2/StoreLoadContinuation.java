/*
 * Resumption frame for the static PairingViewModel.connectToPeer, with slots for the view model
 * and a PairAcceptMessage.
 */
package app.chat2;

import app.signal.PairAcceptMessage;

public final class StoreLoadContinuation extends U4.c_2 {
    public PairingViewModel L$0;
    public PairAcceptMessage L$1;
    public Object result;
    public int label;
    public final PairingViewModel this$0;

    public StoreLoadContinuation(PairingViewModel pairingViewModel, U4.c_2 continuation) {
        super(continuation);
        this.this$0 = pairingViewModel;
    }

    @Override
    public final Object k(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // k saves the result, sets label's sign bit and calls connectToPeer with the view model, a
        // null middle argument and this frame.
        return PairingViewModel.connectToPeer(this.this$0, null, this);
    }
}
