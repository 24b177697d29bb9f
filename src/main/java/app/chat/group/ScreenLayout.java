/*
 * Supplies the body for q0.u_2.b, passing three lambdas built by B0.h_2.b: a GroupScreenLambda, a
 * ButtonsComposable and an EmptyState. It only stores its 16 constructor arguments and forwards
 * them. sharedState goes both to GroupScreenLambda and to EmptyState, so both see the same holder.
 */
package app.chat.group;

import app.chat.ui2.ButtonsComposable;

import t0.U_2;

public final class ScreenLayout implements b5.e_2 {
    public final U_2 sharedState;
    public final U_2 topBarState;
    public final U_2 topBarExtraState;
    public final b5.a_2 bottomBarAction;
    public final U_2 firstContentState;
    public final U_2 secondContentState;
    public final U_2 thirdContentState;
    public final d.h_2 launcher;
    public final U_2 fourthContentState;
    public final U_2 fifthContentState;
    public final U_2 sixthContentState;
    public final U_2 seventhContentState;
    public final U_2 eighthContentState;
    public final U_2 ninthContentState;
    public final U_2 tenthContentState;
    public final U_2 eleventhContentState;

    /**
     * Parameter order is not field order: launcher sits between the sixth and seventh state
     * parameters. Callers must keep this order or states land in the wrong fields.
     */
    public ScreenLayout(U_2 mutableState, U_2 mutableState2, U_2 mutableState3, b5.a_2 aVar, U_2 mutableState4, U_2 mutableState5, U_2 mutableState6, d.h_2 launcher, U_2 mutableState7, U_2 mutableState8, U_2 mutableState9, U_2 mutableState10,
                        U_2 mutableState11, U_2 mutableState12, U_2 mutableState13, U_2 mutableState14) {
        this.sharedState = mutableState;
        this.topBarState = mutableState2;
        this.topBarExtraState = mutableState3;
        this.bottomBarAction = aVar;
        this.firstContentState = mutableState4;
        this.secondContentState = mutableState5;
        this.thirdContentState = mutableState6;
        this.launcher = launcher;
        this.fourthContentState = mutableState7;
        this.fifthContentState = mutableState8;
        this.sixthContentState = mutableState9;
        this.seventhContentState = mutableState10;
        this.eighthContentState = mutableState11;
        this.ninthContentState = mutableState12;
        this.tenthContentState = mutableState13;
        this.eleventhContentState = mutableState14;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        t0.o_2 composer = (t0.o_2) obj;
        // When the low two bits of obj2 equal 2 and composer.C() is true, only Q is called and the
        // three lambdas are never built.
        if ((((Number) obj2).intValue() & 3) == 2 && composer.C()) {
            composer.Q();
        } else {
            // EmptyState receives 13 arguments: the first three content states, then sharedState,
            // launcher, and the fourth through eleventh content states. GroupScreenLambda is built
            // with variant 0 and ButtonsComposable with variant 1. Each lambda is keyed by its own
            // int passed to B0.h_2.b.
            q0.u_2.b(B0.h_2.b(1114973456, new GroupScreenLambda(this.sharedState, this.topBarState, this.topBarExtraState, 0), composer), null, B0.h_2.b(-159950190, new ButtonsComposable(this.bottomBarAction, 1), composer), B0.h_2.b(-2038661381, new EmptyState(this.firstContentState, this.secondContentState, this.thirdContentState, this.sharedState, this.launcher, this.fourthContentState, this.fifthContentState, this.sixthContentState, this.seventhContentState, this.eighthContentState, this.ninthContentState, this.tenthContentState, this.eleventhContentState), composer), 0.0f, null, null, composer, 3462, 242);
        }
        return O4.r_2.a;
    }
}
