/*
 * Turns an InvitesViewModel operation into a no-argument click callback that returns Unit, with
 * the operation chosen by kind as the class comment lists.
 */
package app.contacts.ui;

import app.chat2.InvitesViewModel;
import app.chat2.JoinGroupJob;

import androidx.lifecycle.ViewModelKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlin.Unit;

/**
 * Kind picks the view model call: 0 and 2 both decline, 1 launches a new JoinGroupJob in the view model's scope,
 * and anything else clears the status message.
 */
public final class ViewModelAction implements Function0 {
    /**
     * Fixed at construction; every value outside 0 to 2 takes the default branch.
     */
    public final int kind;
    public final InvitesViewModel viewModel;

    public ViewModelAction(InvitesViewModel viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                viewModel.declineInvite();
                return Unit.INSTANCE;
            case 1:
                InvitesViewModel viewModel2 = viewModel;
                // launch returns at once, and the JoinGroupJob runs as a coroutine in
                // viewModelScope. It is cancelled when the view model is cleared, and each call
                // starts a separate job.
                BuildersKt.launch(ViewModelKt.getViewModelScope(
                        viewModel2), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        (Function2) new JoinGroupJob(viewModel2));
                return Unit.INSTANCE;
            case 2:
                viewModel.declineInvite();
                return Unit.INSTANCE;
            default:
                // Unlike the other kinds, this writes a state directly instead of calling an
                // InvitesViewModel action.
                viewModel.getPendingInviteMutable().setValue(null);
                return Unit.INSTANCE;
        }
    }
}
