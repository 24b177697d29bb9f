/*
 * Acts as the continuation for the suspending createManualAnswer. When resumed, k saves the
 * result, sets the sign bit of label, and calls createManualAnswer again with itself.
 */
package app.rtc;

public final class CallSuspendContinuation extends U4.c_2 {
  public Object result;

   public final PeerConnectionManager
   owner;

   public int label;

   public CallSuspendContinuation(
     PeerConnectionManager owner
    ,
     U4.c_2 continuation) {
      super( continuation);
     this.owner =  owner;
   }

   @Override
   public final Object k(Object obj) {
      this.result = obj;
      this.label |= Integer.MIN_VALUE;
      Object createManualAnswer =  this.
            owner
        .createManualAnswer(null, null,  this);
      // A suspension marker is passed through unchanged, and any other value is wrapped in O4.m_2.
      return createManualAnswer == T4.a_2.COROUTINE_SUSPENDED
        ? createManualAnswer
        : new O4.m_2(createManualAnswer);
   }
}
