/*
 * Packages one of two deferred actions behind a single no-argument function, with the choice made
 * by the kind each constructor sets. Kind 0 forwards the stored manager, session strings, callback
 * and connection to PeerConnectionManager.completeAnswer. Kind 1 checks a chat message against a
 * map keyed by message id, then either binds the chat session to an activity or hands a
 * RefreshPeerKeyJob to k5.x_2.t. The five Object fields carry a different meaning for each kind.
 */
package app.rtc;

import androidx.lifecycle.S_2;

import app.chat.ui2.NoteScreenKt;
import app.chat2.ChatSession;
import app.chat2.RefreshPeerKeyJob;
import app.functions.NullaryFunction;

import chat.model.Message;

import org.webrtc.PeerConnection;

import java.util.Map;

import t0.U_2;

public final class DeferredAction implements NullaryFunction {

    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    /**
     * The constructors set only 0 or 1, and any value other than 0 takes the default, chat-message
     * branch.
     */
    public final int kind;
    public final Object fifth;


    @Override
    public final Object invoke() {
        O4.r_2 unit = O4.r_2.a;
        switch (this.kind) {
            case 0: {
                PeerConnectionManager peerConnectionManager = (PeerConnectionManager) second;
                String str = (String) this.third;
                String str2 = (String) this.fourth;
                k5.h_2 callback = (k5.h_2) this.first;
                PeerConnection peerConnection = (PeerConnection) fifth;
                PeerConnectionManager.completeAnswer(peerConnectionManager, str, str2, callback, peerConnection);
                return unit;
            }
            default: {
                j5.e_2 taskPattern = NoteScreenKt.TASK_PATTERN;
                // The map and the active flag are read through getValue at invoke time, not at
                // construction, so invoke sees their current values.
                Map walletProfileMap = (Map) ((U_2) this.fourth).getValue();
                Message chatMessage = (Message) this.first;

                // If the message id already maps to a non-null entry, there is nothing to do and
                // the action returns early.
                if (walletProfileMap.get(chatMessage.id) != null) {
                    return unit;
                }
                // Unboxing throws NullPointerException if the held value is null.
                boolean chatActive = (Boolean) ((U_2) fifth).getValue();
                ChatSession chatSession = (ChatSession) this.third;
                androidx.fragment.app.s_2 activity =
                        (androidx.fragment.app.s_2) second;
                // The session is bound whenever an activity exists and the chat is either inactive
                // or not yet bound. Otherwise the refresh job runs, for example when the chat is
                // active and already bound, or when the activity is null.
                if (!chatActive && activity != null) {
                    chatSession.bindActivity(activity);
                } else if (!(Boolean) chatSession.activityBound.getValue() && activity != null) {
                    chatSession.bindActivity(activity);
                } else {
                    k5.x_2.t(S_2.i(chatSession), null, null, new RefreshPeerKeyJob(chatMessage, null, chatSession), 3);
                }
                return unit;
            }
        }
    }

    public DeferredAction(Message
            chatMessage, androidx.fragment.app.s_2 activity,
            ChatSession chatSession, U_2 walletProfileMap, U_2 chatActive) {
        super();
        this.kind = 1;
        this.first = chatMessage;
        this.second = activity;
        this.third = chatSession;
        this.fourth = walletProfileMap;
        this.fifth = chatActive;
    }

    public DeferredAction(PeerConnectionManager owner
            , String sessionKey, String sessionValue, k5.h_2 callback
            , PeerConnection connection) {
        super();
        this.kind = 0;
        this.first = callback;
        this.second = owner;
        this.third = sessionKey;
        this.fifth = connection;
        this.fourth = sessionValue;
    }
}
