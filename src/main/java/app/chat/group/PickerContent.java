/*
 * Builds one of three buttons, picked by variant, for a screen backed by a GroupChatViewModel.
 * Each branch may return early, then remembers a SendAttachmentAction that has the same variant
 * and both state holders, and passes it, an enable flag and an IconSymbols entry to u1_2.g.
 * primaryState must hold a String for variant 0 and a Set for variant 1, or the casts fail.
 */
package app.chat.group;

import java.util.Set;

import app.chat2.GroupChatViewModel;

import q0.u1_2;

import t0.U_2;

public final class PickerContent implements b5.e_2 {
    public final int variant;
    public final GroupChatViewModel viewModel;
    public final U_2 primaryState;
    public final U_2 secondaryState;

    public PickerContent(GroupChatViewModel groupChatViewModel, U_2 mutableState, U_2 mutableState2, int variant) {
        this.variant = variant;
        this.viewModel = groupChatViewModel;
        this.primaryState = mutableState;
        this.secondaryState = mutableState2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                // Early exit only when the low two bits equal 2 and composer.C() is true: for
                // example 2 or 6 pass the bit test, while 3 does not. Then Q is called and nothing
                // else is built.
                if ((((Number) obj2).intValue() & 3) == 2) {
                    t0.o_2 composer = (t0.o_2) obj;
                    if (composer.C()) {
                        composer.Q();
                        return O4.r_2.a;
                    }
                }
                t0.o_2 composer2 = (t0.o_2) obj;
                // V here and p(false) after the remember step bracket each branch, and each branch
                // uses its own key. Keep them paired so the remembered action stays tied to this
                // branch.
                composer2.V(876171844);
                boolean changed = composer2.h(this.viewModel);
                Object rememberedValue = composer2.L();
                // A new action is built only when h reports a different viewModel or L returns the
                // t0.l_2.a sentinel. Otherwise the stored action is reused, and f0 stores a fresh
                // one.
                if (changed || rememberedValue == t0.l_2.a) {
                    rememberedValue = new SendAttachmentAction(this.viewModel, this.primaryState, this.secondaryState, 0);
                    composer2.f0(rememberedValue);
                }
                composer2.p(false);
                // The flag is the negation of j5.f_2.x applied to the String in primaryState, so
                // what x returns for that text decides it.
                u1_2.g((b5.a_2) rememberedValue, null, !j5.f_2.x((String) this.primaryState.getValue()), null, null, null, null, null, null, IconSymbols.symbolCapC, composer2, 805306368, 506);
                return O4.r_2.a;
            case 1:
                if ((((Number) obj2).intValue() & 3) == 2) {
                    t0.o_2 composer3 = (t0.o_2) obj;
                    if (composer3.C()) {
                        composer3.Q();
                        return O4.r_2.a;
                    }
                }
                t0.o_2 composer4 = (t0.o_2) obj;
                composer4.V(876428294);
                boolean changed2 = composer4.h(this.viewModel);
                Object rememberedValue2 = composer4.L();
                if (changed2 || rememberedValue2 == t0.l_2.a) {
                    rememberedValue2 = new SendAttachmentAction(this.viewModel, this.primaryState, this.secondaryState, 1);
                    composer4.f0(rememberedValue2);
                }
                composer4.p(false);
                // The flag is true only while the Set in primaryState holds at least one element.
                u1_2.g((b5.a_2) rememberedValue2, null, !((Set) this.primaryState.getValue()).isEmpty(), null, null, null, null, null, null, IconSymbols.symbolCapN, composer4, 805306368, 506);
                return O4.r_2.a;
            default:
                if ((((Number) obj2).intValue() & 3) == 2) {
                    t0.o_2 composer5 = (t0.o_2) obj;
                    if (composer5.C()) {
                        composer5.Q();
                        return O4.r_2.a;
                    }
                }
                t0.o_2 composer6 = (t0.o_2) obj;
                composer6.V(876109299);
                boolean changed3 = composer6.h(this.viewModel);
                Object rememberedValue3 = composer6.L();
                if (changed3 || rememberedValue3 == t0.l_2.a) {
                    rememberedValue3 = new SendAttachmentAction(this.viewModel, this.primaryState, this.secondaryState, 2);
                    composer6.f0(rememberedValue3);
                }
                composer6.p(false);
                // This branch always passes false and uses 510 as its last argument where the
                // other two use 506, so its primaryState is never read here.
                u1_2.g((b5.a_2) rememberedValue3, null, false, null, null, null, null, null, null, IconSymbols.symbolV, composer6, 805306368, 510);
                return O4.r_2.a;
        }
    }
}
