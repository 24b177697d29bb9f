/*
 * Fills empty name fields in a form from a user profile, run once as a coroutine body with no
 * suspension. invoke takes a scope and a continuation, makes a fresh instance over the same three
 * states and runs invokeSuspend at once. The display-name and username states are written only
 * when blank; the profile state is only read.
 */
package app.settings;

import app.chat.UserProfile;
import app.common.ResultChecks;
import app.continuations.Resumable;
import app.core.VoidValue;
import app.coroutine.VariableArityLambda;
import app.functions.BinaryFunction;
import app.runtime.WritableState;
import app.suspension.SuspendState;
import app.tasks.TaskScope;
import app.text.TextChecks;

public final class DefaultFieldsCoroutine extends VariableArityLambda implements BinaryFunction {
    public final WritableState $usernameState$delegate;
    public final WritableState $displayNameState$delegate;
    /**
     * Holds the UserProfile. It is read again for each field, so each step uses the profile value
     * current at that moment.
     */
    public final WritableState $profile;

    public DefaultFieldsCoroutine(final WritableState displayNameState$delegate, final WritableState profile, final WritableState usernameState$delegate, final Resumable continuation) {
        super(2, continuation);
        this.$displayNameState$delegate = displayNameState$delegate;
        this.$profile = profile;
        this.$usernameState$delegate = usernameState$delegate;
    }

    @Override
    public final Resumable create(final Resumable continuation, final Object o) {
        return new DefaultFieldsCoroutine(this.$displayNameState$delegate, this.$profile, this.$usernameState$delegate, continuation);
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        final DefaultFieldsCoroutine defaultFieldsCoroutine = (DefaultFieldsCoroutine)this.create((Resumable)o2, (TaskScope)o);
        final VoidValue instance = VoidValue.INSTANCE;
        defaultFieldsCoroutine.invokeSuspend(instance);
        return instance;
    }

    // Fills blank fields from the profile; the username falls back to the e-mail.
    @Override
    public final Object invokeSuspend(final Object o) {
        final SuspendState suspended = SuspendState.COROUTINE_SUSPENDED;
        // A failed incoming result is thrown before any state is written.
        ResultChecks.rethrowFailure(o);
        final WritableState displayNameState$delegate = this.$displayNameState$delegate;
        // A display name that is not blank is kept as typed, even if it differs from the profile.
        if (TextChecks.isBlank((String)displayNameState$delegate.getValue())) {
            displayNameState$delegate.setValue(((UserProfile)this.$profile.getValue()).displayName);
        }
        final WritableState usernameState$delegate = this.$usernameState$delegate;
        if (TextChecks.isBlank((String)usernameState$delegate.getValue())) {
            String username = ((UserProfile)this.$profile.getValue()).username;
            // The e-mail is used whenever the profile username is blank, without checking the
            // e-mail itself. If the profile username is blank and the e-mail is set, the username
            // state becomes the e-mail. If both are blank, the blank e-mail is written.
            if (TextChecks.isBlank(username)) {
                username = ((UserProfile)this.$profile.getValue()).email;
            }
            usernameState$delegate.setValue(username);
        }
        return VoidValue.INSTANCE;
    }
}
