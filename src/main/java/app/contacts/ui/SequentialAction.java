package app.contacts.ui;

import app.functions.a_2;

import O4.r_2;

// Runs the first action, then the second.
public final class SequentialAction implements a_2 {
    public final a_2 first;
    public final a_2 second;
    public final int kind;

    public SequentialAction(a_2 first, a_2 second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Every kind runs the same two calls, so kind does not change the outcome. If first throws,
     * second is not run.
     */
    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                first.invoke();
                second.invoke();
                return r_2.a;
            }
            case 1: {
                first.invoke();
                second.invoke();
                return r_2.a;
            }
            case 2: {
                first.invoke();
                second.invoke();
                return r_2.a;
            }
            default: {
                first.invoke();
                second.invoke();
                return r_2.a;
            }
        }
    }
}
