package app.contacts.ui;

import app.chat2.InvitesViewModel;
import app.chat2.JoinGroupJob;

import androidx.lifecycle.S_2;

import app.functions.a_2;

import k5.x_2;

import O4.r_2;

/**
 * Kind picks the view model call: 0 and 2 both decline, 1 hands a new JoinGroupJob to x_2.t, and
 * anything else clears pendingInvite.
 */
public final class ViewModelAction implements a_2 {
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
                return r_2.a;
            case 1:
                InvitesViewModel viewModel2 = viewModel;
                x_2.t(S_2.i(
                        viewModel2), null, null,
                        new JoinGroupJob(viewModel2, null), 3);
                return r_2.a;
            case 2:
                viewModel.declineInvite();
                return r_2.a;
            default:
                // Any kind above 2, or any negative kind, lands here.
                viewModel.pendingInvite.setValue(null);
                return r_2.a;
        }
    }
}
