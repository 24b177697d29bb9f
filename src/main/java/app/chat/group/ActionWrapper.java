package app.chat.group;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Every variant runs the wrapped action once and returns Unit.INSTANCE. The variant number does not
 * change the behavior.
 */
public final class ActionWrapper implements Function0 {
    public final int variant;
    public final Function0 action;

    public ActionWrapper(Function0 action, int variant) {
        this.variant = variant;
        this.action = action;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                this.action.invoke();
                return Unit.INSTANCE;
            case 1:
                this.action.invoke();
                return Unit.INSTANCE;
            default:
                this.action.invoke();
                return Unit.INSTANCE;
        }
    }
}
