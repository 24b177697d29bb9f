/*
 * Handles a picked Uri for a GroupChatViewModel in one of two ways. A null Uri does nothing in
 * either variant.
 */
package app.chat.group;

import android.net.Uri;

import androidx.lifecycle.S_2;

import app.chat2.GroupAvatarJob;
import app.chat2.GroupChatViewModel;

import k5.x_2;

public final class UriHandler implements b5.c_2 {
    public final int variant;
    public final GroupChatViewModel viewModel;

    public UriHandler(GroupChatViewModel groupChatViewModel, int variant) {
        this.variant = variant;
        this.viewModel = groupChatViewModel;
    }

    @Override
    public final Object invoke(Object obj) {
        // The cast runs before the switch, so a non-Uri argument throws whichever variant is set.
        Uri uri = (Uri) obj;
        switch (this.variant) {
            case 0:
                if (uri != null) {
                    // Variant 0 sends the Uri straight away as an attachment, with false and null
                    // as its other two arguments.
                    this.viewModel.sendAttachment(uri, false, null);
                }
                return O4.r_2.a;
            default:
                if (uri != null) {
                    final GroupChatViewModel groupChatViewModel = this.viewModel;
                    // Runs the job in the view model's coroutine scope.
                    x_2.t(S_2.i(groupChatViewModel), null, null, new GroupAvatarJob(groupChatViewModel, uri, null), 3);
                }
                return O4.r_2.a;
        }
    }
}
