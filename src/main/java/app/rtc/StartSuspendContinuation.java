/*
 * Acts as the continuation for the suspending createManualOffer. On resume, k saves the result,
 * sets the sign bit of label, and calls createManualOffer again with itself. Results that did not
 * suspend are wrapped in O4.m_2.
 */
package app.rtc;

public final class StartSuspendContinuation extends U4.c_2 {

    public Object result;

   public int label;

   public final PeerConnectionManager owner;

   public StartSuspendContinuation(PeerConnectionManager owner
    , U4.c_2 continuation) {
      super(continuation);
     this.owner =  owner;
   }

   @Override
   public final Object k(Object object) {
      this.result = object;
      this.label |= Integer.MIN_VALUE;
      Object manualOffer =  this.
              owner
              .createManualOffer(null,  this);
      return manualOffer == T4.a_2.COROUTINE_SUSPENDED
        ? manualOffer
        : new O4.m_2(manualOffer);
   }
}
