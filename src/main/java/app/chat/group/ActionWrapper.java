package app.chat.group;

/**
 * Every variant runs the wrapped action once and returns O4.r_2.a. The variant number does not
 * change the behavior.
 */
public final class ActionWrapper implements b5.a_2 {
    public final int variant;
    public final b5.a_2 action;

    public ActionWrapper(b5.a_2 action, int variant) {
        this.variant = variant;
        this.action = action;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                this.action.invoke();
                return O4.r_2.a;
            case 1:
                this.action.invoke();
                return O4.r_2.a;
            default:
                this.action.invoke();
                return O4.r_2.a;
        }
    }
}
