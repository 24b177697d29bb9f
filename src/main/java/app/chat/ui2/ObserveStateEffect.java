/*
 * Resets the chat's pending status to idle once it reaches a final state. invoke builds a fresh
 * copy through e, bound to the continuation it receives, and runs k on that copy with r_2.a. k
 * reads stateHolder and, when it holds a SuccessStatus or ErrorStatus, writes IdleStatus.INSTANCE
 * into the view model's pendingStatusMutable.
 */
package app.chat.ui2;

import app.chat2.ChatViewModel;
import app.chat2.ErrorStatus;
import app.chat2.IdleStatus;
import app.chat2.PendingStatus;
import app.chat2.SuccessStatus;

import Q3.T4_2;

import U4.i_2;

import k5.v_2;

import n5.X_2;

import S4.d_2;

import T4.a_2;

import j5.e_2;

import t0.U_2;

import t0.L0_2;

import O4.r_2;

public final class ObserveStateEffect extends i_2 implements b5.e_2 {
   public final ChatViewModel viewModel;
   public final U_2 stateHolder;

   public ObserveStateEffect(ChatViewModel viewModel, U_2 stateHolder, d_2 continuation) {
      super(2, continuation);
      this.viewModel = viewModel;
      this.stateHolder = stateHolder;
   }

   @Override
   public d_2 e(d_2 continuation, Object value) {
      return new ObserveStateEffect(viewModel, stateHolder, continuation);
   }

   @Override
   public Object invoke(Object obj, Object obj1) {
      v_2 scope = (v_2)obj;
      // The scope is handed to e as its value, but e ignores it and copies only the view model and
      // state holder.
      ObserveStateEffect effect = (ObserveStateEffect)e((d_2) obj1, scope);
      r_2 unit = r_2.a;
      effect.k(unit);
      return unit;
   }

   @Override
   public Object k(Object o) {
      a_2 suspended = a_2.COROUTINE_SUSPENDED;
      T4_2.b(o);
      e_2 style = NoteScreenKt.TASK_PATTERN;
      L0_2 state = this.stateHolder;
      // once the status has settled, put it back to idle
      if ((PendingStatus) state.getValue() instanceof SuccessStatus || (PendingStatus) state.getValue() instanceof ErrorStatus) {
         ChatViewModel chat = this.viewModel;
         IdleStatus value = IdleStatus.INSTANCE;
         X_2 pendingStatus = chat.pendingStatusMutable;
         pendingStatus.getClass();
         pendingStatus.k(null, value);
      }
      // k finishes in one pass and never returns the suspended marker; any other status reaches
      // this line with nothing written.
      return r_2.a;
   }
}
