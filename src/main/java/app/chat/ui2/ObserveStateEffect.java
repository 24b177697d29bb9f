package app.chat.ui2;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import app.chat2.ChatState;
import app.chat2.ChatViewModel;
import app.chat2.ErrorResult2;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.Regex;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.MutableStateFlow;

/**
 * Effect body that resets a settled pending status. Each run starts from a fresh instance built by
 * e.
 */
public final class ObserveStateEffect extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
   public final ChatViewModel viewModel;
   public final MutableState stateHolder;

   public ObserveStateEffect(ChatViewModel viewModel, MutableState stateHolder, Continuation continuation) {
      super(2, continuation);
      this.viewModel = viewModel;
      this.stateHolder = stateHolder;
   }

   @Override
   public Continuation<Unit> create(Object value, Continuation<?> continuation) {
      return (Continuation) new ObserveStateEffect(viewModel, stateHolder, continuation);
   }

   @Override
   public Object invoke(CoroutineScope obj, Continuation<? super Unit> obj1) {
      CoroutineScope scope = obj;
      // A new instance is created per call, so no field carries over between runs.
      ObserveStateEffect effect = (ObserveStateEffect) (Object) create(scope, obj1);
      Unit unit = Unit.INSTANCE;
      effect.invokeSuspend(unit);
      return unit;
   }

   @Override
   public Object invokeSuspend(Object o) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      ResultKt.throwOnFailure(o);
      Regex style = NoteScreenKt.TASK_PATTERN;
      State state = this.stateHolder;
      // once the status has settled, put it back to idle
      if ((ChatState) state.getValue() instanceof ChatState.Sent || (ChatState) state.getValue() instanceof ErrorResult2) {
         ChatViewModel chat = this.viewModel;
         ChatState.Idle value = ChatState.Idle.INSTANCE;
         MutableStateFlow pendingStatus = chat.pendingStatusMutable;
         // This fails with NullPointerException before setValue if the field is null.
         pendingStatus.getClass();
         pendingStatus.setValue(value);
      }
      return Unit.INSTANCE;
   }
}
