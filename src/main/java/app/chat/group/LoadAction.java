/*
 * Runs one of three state updates, picked by variant. source and target are plain Objects whose
 * real types depend on the variant, so each constructor call must pass the types its variant casts
 * to.
 */
package app.chat.group;

import app.chat2.ImageContent;

import chat.model.ChatGroup;

import t0.U_2;

public final class LoadAction implements b5.a_2 {
    public final int variant;
    public final Object source;
    public final U_2 state;
    public final Object target;

    /**
     * Always yields variant 1: target is the group whose id is later handed to the callback.
     */
    public LoadAction(b5.c_2 callback, ChatGroup chatGroup, U_2 mutableState) {
        this.variant = 1;
        this.source = callback;
        this.target = chatGroup;
        this.state = mutableState;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                ImageContent imageContent = (ImageContent) this.source;
                this.state.setValue(imageContent.bytes);
                ((U_2) this.target).setValue(imageContent.filePath);
                return O4.r_2.a;
            case 1:
                // The state is cleared before the callback runs, so the callback sees it already
                // null.
                this.state.setValue(null);
                String id = ((ChatGroup) this.target).id;
                ((b5.c_2) this.source).invoke(id);
                return O4.r_2.a;
            default:
                this.state.setValue(null);
                ((U_2) this.target).setValue((ChatGroup) this.source);
                return O4.r_2.a;
        }
    }

    public LoadAction(Object obj, U_2 mutableState, U_2 mutableState2, int variant) {
        this.variant = variant;
        this.source = obj;
        this.state = mutableState;
        this.target = mutableState2;
    }
}
