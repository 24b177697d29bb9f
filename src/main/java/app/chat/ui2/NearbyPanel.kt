/*
 * Builds a column for one transfer request, from top to bottom: a button backed by RequestAction
 * kind 0, a second button with kind 1 when showSecondAction is set, a row with one clickable text
 * per preset message, and, for an active TEXT request, a message field bound to messageText. Each
 * click or change lambda is created only when the composer's h or f checks report true or L()
 * returns the empty marker, and is then passed to f0. Each V and Z call is matched by a later p
 * call, in nested order.
 */
package app.chat.ui2

import actions.PresetAction
import model.TransferRequest
import nearby.NearbyManager
import payload.PayloadType
import presets.Presets
import q0.V1_2
import q0.c2_2
import q0.d2_2
import q0.g1
import q0.u1_2
import t0.U_2
import t0.o_2

class NearbyPanel(
    @JvmField val manager: NearbyManager,
    @JvmField val request: TransferRequest,
    @JvmField val showSecondAction: Boolean,
    @JvmField val messageText: U_2,
    @JvmField val selectedEndpointIds: U_2,
) : (Any?, Any?) -> Any? {

    /**
     * p1 must be an o_2 and p2 a Number; any other argument types throw ClassCastException at the
     * casts.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as o_2
        // p2 is read as a bit mask. When its low two bits equal 2 and composer.C() is true, only
        // Q() runs; otherwise the whole tree is emitted. Example: 6 and 3 is 2, so 6 can take the
        // short path, while 7 and 3 is 3, so 7 always emits.
        if (((p2 as Number).toInt() and 3) == 2 && composer.C()) {
            composer.Q()
        } else {
            // Column node
            val modifier = F0.n_2.K
            val measurePolicy = c0.t_2.a(c0.l_2.c, F0.b_2.W, composer, 0)
            val keyHash = composer.P
            val localMap = composer.m()
            val materialized = F0.a_2.d(modifier, composer)
            val factory = e1.j.b
            composer.Z()
            if (composer.O) {
                composer.l(factory)
            } else {
                composer.i0()
            }
            val setMeasurePolicy = e1.j.f
            t0.d_2.T(setMeasurePolicy, measurePolicy, composer)
            val setLocalMap = e1.j.e
            t0.d_2.T(setLocalMap, localMap, composer)
            val setHash = e1.j.g
            // keyHash is passed to A.t_2.p only when composer.O is true or the value from L()
            // differs from it; otherwise that step is skipped.
            if (composer.O || composer.L() != keyHash) {
                A.t_2.p(keyHash, composer, keyHash, setHash)
            }
            val setModifier = e1.j.d
            t0.d_2.T(setModifier, materialized, composer)
            composer.V(114466779)
            val k = manager
            val request = this.request
            // The action is rebuilt only when manager or request reports a change through h, or
            // when L() returns the empty marker. selectedEndpointIds is not part of the check, so
            // the first instance is kept while manager and request stay the same.
            val changed = composer.h(k) or composer.h(request)
            var value = composer.L()
            val empty = t0.l_2.a
            val selectedEndpointIds = this.selectedEndpointIds
            if (changed || value == empty) {
                value = RequestAction(k, request, selectedEndpointIds, 0)
                composer.f0(value)
            }
            composer.p(false)
            u1_2.g(value as () -> Unit, null, false, null, null, null, null, null, null, ComposableLambdas.primaryButtonLabel, composer, 805306368, 510)
            // This V group spans the optional second button and is closed by the p(false) after
            // the if, whether or not showSecondAction is set.
            composer.V(114474705)
            if (showSecondAction) {
                composer.V(114476527)
                val changed2 = composer.h(k) or composer.h(request)
                var value2 = composer.L()
                if (changed2 || value2 == empty) {
                    // The second button differs from the first only by kind 1 and by its label
                    // lambda.
                    value2 = RequestAction(k, request, selectedEndpointIds, 1)
                    composer.f0(value2)
                }
                composer.p(false)
                u1_2.g(value2 as () -> Unit, null, false, null, null, null, null, null, null, ComposableLambdas.secondaryButtonLabel, composer, 805306368, 510)
            }
            composer.p(false)
            // Row of preset messages
            val rowPolicy = c0.U_2.a(c0.i_2(8), F0.b_2.T, composer, 6)
            val rowHash = composer.P
            val rowLocals = composer.m()
            val rowModifier = F0.a_2.d(modifier, composer)
            composer.Z()
            if (composer.O) {
                composer.l(factory)
            } else {
                composer.i0()
            }
            t0.d_2.T(setMeasurePolicy, rowPolicy, composer)
            t0.d_2.T(setLocalMap, rowLocals, composer)
            if (composer.O || composer.L() != rowHash) {
                A.t_2.p(rowHash, composer, rowHash, setHash)
            }
            t0.d_2.T(setModifier, rowModifier, composer)
            composer.V(2005066620)
            // Each preset string becomes one clickable text, so an empty list yields an empty row.
            // The cast to List<String> is unchecked, so a non-String element fails when it is
            // assigned to pick.
            for (pick in Presets.messages as List<String>) {
                composer.V(-714500663)
                // pick is part of the check, so each preset keeps its own PresetAction, kind 3,
                // tied to that string.
                val changed3 = composer.h(k) or composer.h(request) or composer.f(pick)
                var nextValue = composer.L()
                if (changed3 || nextValue == empty) {
                    nextValue = PresetAction(k, request, pick, selectedEndpointIds, 3)
                    composer.f0(nextValue)
                }
                composer.p(false)
                V1_2.b(
                    pick,
                    androidx.compose.foundation.layout.b_2.h(androidx.compose.foundation.a_2.d(modifier, false, null, nextValue as () -> Unit, 7), 6),
                    0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    (composer.k(d2_2.a) as c2_2).f, composer, 0, 0, 65532,
                )
            }
            composer.p(false)
            composer.p(true)
            composer.V(114512157)
            // The spacer and the field appear only when the request is active and its payload type
            // is TEXT; in every other case the column ends at the row.
            if (request.isActive) {
                if (request.payloadType == PayloadType.TEXT) {
                    c0.d_2.a(androidx.compose.foundation.layout.c_2.d(modifier, 12), composer)
                    val messageState = messageText
                    // The field shows the current value of messageText, cast to String, on each
                    // run.
                    val message = messageState.value as String
                    composer.V(114520684)
                    // Only messageState is checked, through f, before the StateUpdater (kind 2) is
                    // reused as the field's onValueChange.
                    val changed4 = composer.f(messageState)
                    var nextValue2 = composer.L()
                    if (changed4 || nextValue2 == empty) {
                        nextValue2 = StateUpdater(messageState, 2)
                        composer.f0(nextValue2)
                    }
                    val onValueChange = nextValue2 as (String) -> Unit
                    composer.p(false)
                    g1.a(
                        message, onValueChange, androidx.compose.foundation.layout.c_2.a, false, false, null,
                        ComposableLambdas.messageFieldLabel, null, null, null, null, null, null, false, null,
                        i0.T_2(3, 0, 126), null, false, 0, 0, null, null, null, composer,
                        1573248, 196608, 0, 8355768,
                    )
                }
            }
            // This p(false) pairs with V(114512157) whether or not the field was emitted, and the
            // next p(true) pairs with the column's Z.
            composer.p(false)
            composer.p(true)
        }
        return Unit
    }
}
