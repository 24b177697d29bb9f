/*
 * Renders one of ten numbered screen fragments or a default fragment from a single invoke, chosen
 * by kind. The fragments are a zoomable image viewer, the bodies of the contact-picking and
 * member-removal group dialogs, a group list row, an update banner, a conversation header, and
 * several single buttons. The three untyped fields carry each kind's inputs, and invoke casts them
 * to the types that branch expects, so callers must put matching objects in matching positions.
 * Each click or change handler comes from composer.L() and is replaced through composer.f0 only
 * when it is the t0.l_2.a sentinel or when an input the branch watches has changed.
 */
package app.pairing

import A.t_2
import M0.J_2
import M0.u_2
import O4.r_2
import Q3.l6_2
import Q3.m6_2
import R3.B3_2
import Y0.x_2
import android.content.Context
import android.graphics.Bitmap
import app.banner.UpdateBannerAction
import app.chat.group.GroupDialogContent
import app.chat.group.ToggleAction
import app.chat.session.ChatSessionState
import chat.model.ChatGroup
import chat.model.Contact
import chat.model.GroupMember
import app.chat.ui.LocalizedText
import app.chat.ui2.TextChangeHandler
import app.chat.ui2.UiActionHandler
import app.chat2.ChatListViewModel
import app.chat2.ChatSession2
import app.chat2.GroupChatViewModel
import app.chat2.InvitesViewModel
import app.chat2.SettingsViewModel
import app.chat3.ImageDecoder
import app.contacts.ui.BadgeText
import app.contacts.ui.ComposableKeys
import app.conversation.ConversationContent
import app.conversation.SendMessageAction
import app.header.HeaderActionIcon
import app.settings.SettingsContent
import app.update.AppUpdateInfo
import c0.W_2
import c0.p_2
import f1.l0_2
import q0.C0_2
import q0.V1_2
import q0.X_2
import q0.Z_2
import q0.c2_2
import q0.d2_2
import q0.g1
import q0.u1_2
import q0.w_2
import t0.O_2
import t0.U_2
import t0.o_2

/**
 * Composable content lambda shared by several screens; [kind] selects which body is emitted.
 */
@Suppress("RemoveRedundantQualifierName", "UNCHECKED_CAST")
class ScreenLambda : b5.e_2 {
    /**
     * Selects the branch in invoke. Values 0 through 9 each have their own branch. Every other
     * value, negative ones included, falls into the else branch, which expects a Context, a U_2
     * state and a SettingsViewModel.
     */
    @JvmField val kind: Int
    /**
     * Meaning depends on kind: path String (0), GroupChatViewModel (1), ArrayList<Contact> (2),
     * ArrayList<GroupMember> (3), ChatListViewModel (4), InvitesViewModel (5), ChatGroup (6),
     * AppUpdateInfo (7), ChatSession2 (8), U_2 holding a ChatSessionState (9), Context (else). A
     * value whose outer type does not match makes the cast in invoke throw ClassCastException.
     */
    @JvmField val first: Any?
    @JvmField val third: Any?
    @JvmField val second: Any?

    constructor(first: Any?, action: b5.a_2?, second: Any?, kind: Int) {
        // This constructor takes the action as its second parameter but stores it in third, and
        // stores its third parameter in second. A call that moves between the two constructors
        // must therefore reorder its arguments, or the casts in invoke will fail.
        this.kind = kind
        this.first = first
        // third is filled from the typed action parameter here, so kinds that cast third to b5.a_2
        // (0 and 7) get a matching value through this constructor. A null action still reaches
        // invoke and fails at that non-null cast.
        this.third = action
        this.second = second
    }

    /**
     * Plain positional storage: argument order matches field names, unlike the constructor above.
     */
    constructor(first: Any?, second: Any?, third: Any?, kind: Int) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
    }

    /**
     * Every branch follows one shape. It casts composerArg to o_2 and reads the low two bits of
     * changedArg. When those bits equal 2 and composer.C() is true, it calls only composer.Q().
     * Otherwise it emits its content. Every branch returns r_2.a in both cases.
     */
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        when (kind) {
            0 -> {
                val composer = composerArg as o_2
                // Only bits 0 and 1 of changedArg are tested. For example, 6 gives 6 and 3 = 2,
                // while 5 gives 1, so 5 always leads to the full content path.
                val flags = (changedArg as Number).toInt() and 3
                val unit = r_2.a
                // Both conditions are needed. With flags equal to 2 but composer.C() false, the
                // content is still emitted in full.
                if (flags == 2 && composer.C()) {
                    composer.Q()
                } else {
                    // Each composer.V(key) in this file is closed by a later composer.p(false) on
                    // every path through the branch. Adding or removing a step between them must
                    // keep the pair balanced.
                    composer.V(-1616601360)
                    var scaleValue = composer.L()
                    val empty = t0.l_2.a
                    val policy = O_2.P
                    // scale is built only when L() returns the sentinel, starting at 1.0f. It is
                    // never reset when path or bytes change, so a new image opens with whatever
                    // scale the previous one had.
                    if (scaleValue === empty) {
                        scaleValue = t0.d_2.L(1.0f, policy)
                        composer.f0(scaleValue)
                    }
                    val scale = scaleValue as U_2
                    // offsetValue passes through the same sentinel test as scale, starting from
                    // L0.c_2(0L) under the same policy object.
                    var offsetValue = p2.r_2.a(-1616599623, composer, false)
                    if (offsetValue === empty) {
                        offsetValue = t0.d_2.L(L0.c_2(0L), policy)
                        composer.f0(offsetValue)
                    }
                    val offset = offsetValue as U_2
                    composer.p(false)
                    composer.V(-1616597590)
                    val path = first as String
                    // pathChanged is combined with or, not ||, so composer.f(bytes) runs on every
                    // pass even when the path already changed.
                    val pathChanged = composer.f(path)
                    val bytes = second as ByteArray
                    val changed = pathChanged or composer.f(bytes)
                    var bitmapValue = composer.L()
                    // The bitmap is rebuilt when path or bytes differ from the previous pass, or
                    // on the first pass. Otherwise the earlier result is reused without decoding
                    // again.
                    if (changed || bitmapValue === empty) {
                        // Prefer the file; fall back to the in-memory bytes.
                        val decoded = ImageDecoder.decodeFile(2048, path)
                        // When decodeFile returns null, the same 2048 value goes to decodeBytes
                        // with the in-memory array. If both return null, null is stored and the
                        // viewer shows only the close button.
                        bitmapValue = decoded ?: ImageDecoder.decodeBytes(bytes, 2048)
                        composer.f0(bitmapValue)
                    }
                    // The cast is to Bitmap? because a stored null from a failed decode is a valid
                    // value here.
                    val bitmap = bitmapValue as Bitmap?
                    composer.p(false)
                    val modifierCompanion = F0.n_2.K
                    val fillMax = androidx.compose.foundation.layout.c_2.b
                    // fillMax is reused below as the base for the padded image modifier, so the
                    // box and the image start from the same modifier.
                    val boxModifier = androidx.compose.foundation.a_2.a(fillMax, u_2.b, J_2.a)
                    val boxPolicy = p_2.e(F0.b_2.O, false)
                    val keyHash = composer.P
                    val locals = composer.m()
                    val materialized = F0.a_2.d(boxModifier, composer)
                    val constructor = e1.j.b
                    // Node setup runs in a fixed order: Z(), then l(constructor) when composer.O
                    // is true or i0() otherwise, then T calls for the measure policy and the
                    // locals, a conditional key-hash update, and finally the materialized
                    // modifier. The same sequence is repeated for every row and column in this
                    // file and ends with p(true).
                    composer.Z()
                    if (composer.O) {
                        composer.l(constructor)
                    } else {
                        composer.i0()
                    }
                    t0.d_2.T(e1.j.f, boxPolicy, composer)
                    t0.d_2.T(e1.j.e, locals, composer)
                    val setKeyHash = e1.j.g
                    // The key hash is written through t_2.p only when composer.O is true or the
                    // value read back from L() differs from keyHash, so an unchanged hash causes
                    // no write.
                    if (composer.O || composer.L() != keyHash) {
                        t_2.p(keyHash, composer, keyHash, setKeyHash)
                    }
                    t0.d_2.T(e1.j.d, materialized, composer)
                    val boxScope = androidx.compose.foundation.layout.a_2.a
                    composer.V(-475307404)
                    // When bitmap is null, the V/p pair around this block still runs, so the
                    // structure is the same whether or not the image decodes.
                    if (bitmap != null) {
                        val imageBitmap = M0.g_2(bitmap)
                        val description = LocalizedText.get("Full image", "Slika")
                        val contentScale = c1.i_2.b
                        val padded = androidx.compose.foundation.layout.b_2.h(fillMax, 8f)
                        composer.V(-475296887)
                        var layerValue = composer.L()
                        if (layerValue === empty) {
                            // GraphicsLayerUpdater is built once and captures scale and offset.
                            // This holds because those two state objects are themselves only built
                            // once.
                            layerValue = GraphicsLayerUpdater(scale, offset, 0)
                            composer.f0(layerValue)
                        }
                        val layerBlock = layerValue as b5.c_2
                        composer.p(false)
                        val layered = androidx.compose.ui.graphics.a_2.a(padded, layerBlock)
                        composer.V(-475288380)
                        var firstGestureValue = composer.L()
                        if (firstGestureValue === empty) {
                            // Both handlers receive the same scale and offset objects as the layer
                            // block. What one handler writes is therefore what
                            // GraphicsLayerUpdater reads.
                            firstGestureValue = ComposeEffectHandler(scale, offset, null)
                            composer.f0(firstGestureValue)
                        }
                        val firstGesture = firstGestureValue as b5.e_2
                        composer.p(false)
                        // The handlers are attached through x_2.a with unit as the key, and each
                        // is built only on the sentinel. They are not rebuilt when the bitmap
                        // changes.
                        val withFirstGesture = x_2.a(layered, unit, firstGesture)
                        composer.V(-475275909)
                        var secondGestureValue = composer.L()
                        if (secondGestureValue === empty) {
                            secondGestureValue = StateSyncCoroutine(scale, offset, null)
                            composer.f0(secondGestureValue)
                        }
                        val secondGesture = secondGestureValue as b5.e_2
                        composer.p(false)
                        // The image modifier chain is, in order: the 8f padding on fillMax, the
                        // layer block, then the ComposeEffectHandler and StateSyncCoroutine
                        // handlers.
                        l6_2.b(imageBitmap, description, x_2.a(withFirstGesture, unit, secondGesture), contentScale,
                            composer, 24576, 232)
                    }
                    composer.p(false)
                    // The close button is emitted whether or not a bitmap exists, so the action in
                    // third stays reachable even when both decodes fail. It is aligned through
                    // boxScope.a with F0.b_2.M, then padded by 12f.
                    val buttonModifier =
                        androidx.compose.foundation.layout.b_2.h(boxScope.a(modifierCompanion, F0.b_2.M), 12f)
                    val buttonContent = ScreenLambdaSingletons.closeButtonContent
                    // third is cast to the non-null b5.a_2 type, so kind 0 needs a non-null
                    // action. A null here throws at the cast.
                    u1_2.g(third as b5.a_2, buttonModifier, false, null, null, null, null, null, null, buttonContent,
                        composer, 805306368, 508)
                    // Closes the box node opened by Z() before the image.
                    composer.p(true)
                }
                return unit
            }
            1 -> {
                val composer = composerArg as o_2
                if (((changedArg as Number).toInt() and 3) == 2 && composer.C()) {
                    composer.Q()
                } else {
                    composer.V(876141381)
                    // The handler is rebuilt when the view model (checked with h) or the action
                    // (checked with f) changes. The U_2 in second is passed to it but is not one
                    // of the watched inputs.
                    val viewModel = first as GroupChatViewModel
                    val viewModelChanged = composer.h(viewModel)
                    val action = third as b5.a_2
                    val changed = viewModelChanged or composer.f(action)
                    var clickValue = composer.L()
                    if (changed || clickValue === t0.l_2.a) {
                        // UiActionHandler is also used by kinds 4, 5, 9 and the else branch, each
                        // with its own trailing number and argument shape. The number is what
                        // tells the instances apart.
                        clickValue = UiActionHandler(viewModel, second as U_2, action, 1)
                        composer.f0(clickValue)
                    }
                    val onClick = clickValue as b5.a_2
                    composer.p(false)
                    u1_2.g(onClick, null, false, null, null, null, null, null, null,
                        GroupDialogContent.confirmButtonContent, composer, 805306368, 510)
                }
                return r_2.a
            }
            2 -> {
                val composer = composerArg as o_2
                if (((changedArg as Number).toInt() and 3) == 2 && composer.C()) {
                    composer.Q()
                } else {
                    val modifierCompanion = F0.n_2.K
                    // The whole dialog body is one column. Its children, in order, are: hint text,
                    // spacer, optional contact section, and name field.
                    val columnModifier = m6_2.b(modifierCompanion, m6_2.a(composer))
                    val columnPolicy = c0.t_2.a(c0.l_2.c, F0.b_2.W, composer, 0)
                    val keyHash = composer.P
                    val locals = composer.m()
                    val materialized = F0.a_2.d(columnModifier, composer)
                    val constructor = e1.j.b
                    composer.Z()
                    if (composer.O) {
                        composer.l(constructor)
                    } else {
                        composer.i0()
                    }
                    t0.d_2.T(e1.j.f, columnPolicy, composer)
                    t0.d_2.T(e1.j.e, locals, composer)
                    val setKeyHash = e1.j.g
                    if (composer.O || composer.L() != keyHash) {
                        t_2.p(keyHash, composer, keyHash, setKeyHash)
                    }
                    t0.d_2.T(e1.j.d, materialized, composer)
                    val hint = LocalizedText.get("Select one or more contacts.", "Izberi enega ali več stikov.")
                    val typographyLocal = d2_2.a
                    V1_2.b(hint, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        (composer.k(typographyLocal) as c2_2).l, composer, 0, 0, 65534)
                    val spacing = 8f
                    // This 8f spacer follows the hint on every pass. The second spacer after the
                    // list appears only when there is at least one contact.
                    c0.d_2.a(androidx.compose.foundation.layout.c_2.d(modifierCompanion, spacing), composer)
                    composer.V(-300603860)
                    // With an empty list the header, the rows and the second spacer are all
                    // skipped, and only the hint and the group-name field remain.
                    val contacts = first as ArrayList<Contact>
                    val noContacts = contacts.isEmpty()
                    val empty = t0.l_2.a
                    if (!noContacts) {
                        V1_2.b(LocalizedText.get("Contacts", "Stiki"), null, 0L, 0L, null, null, null, 0L, null, null,
                            0L, 0, false, 0, 0, null, (composer.k(typographyLocal) as c2_2).n, composer, 0, 0, 65534)
                        // This V opens a block that covers the whole loop and is closed once,
                        // after the last contact, not once per contact.
                        composer.V(-300598418)
                        for (contact in contacts) {
                            val selection = second as U_2
                            // A contact counts as selected when its transportId is in the
                            // selection set. For example, a set {"abc"} with transportId "abc"
                            // gives true, and any other id gives false.
                            val selected = (selection.value as Set<String>).contains(contact.transportId)
                            val fillWidth = androidx.compose.foundation.layout.c_2.a
                            composer.V(1529960298)
                            // selected is one of the watched inputs, so the ToggleAction is
                            // rebuilt whenever this contact's checked state flips and always holds
                            // the current flag.
                            val changed = composer.g(selected) or composer.h(contact)
                            var clickValue = composer.L()
                            if (changed || clickValue === empty) {
                                // The last argument 0 is the contact variant. Kind 3 builds the
                                // same class with 1 for members.
                                clickValue = ToggleAction(selected, contact, selection, 0)
                                composer.f0(clickValue)
                            }
                            val onClick = clickValue as b5.a_2
                            composer.p(false)
                            // The clickable modifier covers the whole row and holds the
                            // ToggleAction. The checkbox gets its own handler below, so both the
                            // row and the checkbox react.
                            val rowModifier = androidx.compose.foundation.a_2.d(fillWidth, false, null, onClick, 7)
                            val verticalCenter = F0.b_2.U
                            val rowPolicy = c0.U_2.a(c0.l_2.a, verticalCenter, composer, 48)
                            val rowKeyHash = composer.P
                            val rowLocals = composer.m()
                            val rowMaterialized = F0.a_2.d(rowModifier, composer)
                            val rowConstructor = e1.j.b
                            composer.Z()
                            if (composer.O) {
                                composer.l(rowConstructor)
                            } else {
                                composer.i0()
                            }
                            t0.d_2.T(e1.j.f, rowPolicy, composer)
                            t0.d_2.T(e1.j.e, rowLocals, composer)
                            val rowSetKeyHash = e1.j.g
                            if (composer.O || composer.L() != rowKeyHash) {
                                t_2.p(rowKeyHash, composer, rowKeyHash, rowSetKeyHash)
                            }
                            t0.d_2.T(e1.j.d, rowMaterialized, composer)
                            composer.V(-1933304310)
                            val contactChanged = composer.h(contact)
                            var checkValue = composer.L()
                            if (contactChanged || checkValue === empty) {
                                // Unlike the row handler, this one watches only the contact, not
                                // the selected flag. It receives the selection state object itself
                                // rather than a snapshot of its value.
                                checkValue = CheckedChangeHandler(contact, 3, selection)
                                composer.f0(checkValue)
                            }
                            val onCheckedChange = checkValue as b5.c_2
                            composer.p(false)
                            q0.N_2.a(selected, onCheckedChange, null, false, null, null, composer, 0)
                            // Blank display names fall back to the transport id.
                            var label = contact.displayName
                            if (j5.f_2.x(label)) {
                                label = contact.transportId
                            }
                            V1_2.b(label, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                                null, composer, 0, 0, 131070)
                            // Closes this contact's row node. Each iteration opens and closes
                            // exactly one row.
                            composer.p(true)
                        }
                        composer.p(false)
                        c0.d_2.a(androidx.compose.foundation.layout.c_2.d(modifierCompanion, spacing), composer)
                    }
                    // Closes the block opened before the empty check, on both the empty and the
                    // non-empty path.
                    composer.p(false)
                    val nameState = third as U_2
                    val groupName = nameState.value as String
                    val fillWidth = androidx.compose.foundation.layout.c_2.a
                    composer.V(-300548045)
                    var changeValue = composer.L()
                    // TextChangeHandler is built only on the sentinel. It keeps the nameState
                    // object passed on the first pass.
                    if (changeValue === empty) {
                        changeValue = TextChangeHandler(nameState, 4)
                        composer.f0(changeValue)
                    }
                    val onValueChange = changeValue as b5.c_2
                    composer.p(false)
                    // The field shows nameState's current string. Edits go through onValueChange,
                    // so the text updates only through that handler writing back to the state.
                    g1.a(groupName, onValueChange, fillWidth, false, false, null, GroupDialogContent.groupNameLabel,
                        GroupDialogContent.groupNamePlaceholder, null, null, null, null, null, false, null, null, null,
                        true, 0, 0, null, null, null, composer, 14156208, 12582912, 0, 8257336)
                    composer.p(true)
                }
                return r_2.a
            }
            3 -> {
                val composer = composerArg as o_2
                if (((changedArg as Number).toInt() and 3) == 2 && composer.C()) {
                    composer.Q()
                } else {
                    val modifierCompanion = F0.n_2.K
                    val columnModifier = m6_2.b(modifierCompanion, m6_2.a(composer))
                    val columnArrangement = c0.l_2.c
                    val startAlignment = F0.b_2.W
                    val columnPolicy = c0.t_2.a(columnArrangement, startAlignment, composer, 0)
                    val keyHash = composer.P
                    val locals = composer.m()
                    val materialized = F0.a_2.d(columnModifier, composer)
                    val constructor = e1.j.b
                    composer.Z()
                    if (composer.O) {
                        composer.l(constructor)
                    } else {
                        composer.i0()
                    }
                    t0.d_2.T(e1.j.f, columnPolicy, composer)
                    t0.d_2.T(e1.j.e, locals, composer)
                    val setKeyHash = e1.j.g
                    if (composer.O || composer.L() != keyHash) {
                        t_2.p(keyHash, composer, keyHash, setKeyHash)
                    }
                    t0.d_2.T(e1.j.d, materialized, composer)
                    val members = first as ArrayList<GroupMember>
                    // Each of the two branches opens its own V key and closes it, so switching
                    // between an empty and a non-empty list keeps the structure balanced.
                    if (members.isEmpty()) {
                        composer.V(-724447515)
                        V1_2.b(LocalizedText.get("No other members to remove.", "Ni drugih članov za odstranitev."),
                            null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer,
                            0, 0, 131070)
                        composer.p(false)
                    } else {
                        composer.V(-724253641)
                        // The hint and the 8f spacer appear only when there is at least one member
                        // to list.
                        V1_2.b(
                            LocalizedText.get(
                                "Select one or more members. Their 1:1 chats stay on this phone.",
                                "Izberi enega ali več članov. Pogovori 1:1 ostanejo na tem telefonu."
                            ),
                            null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                            (composer.k(d2_2.a) as c2_2).l, composer, 0, 0, 65534
                        )
                        c0.d_2.a(androidx.compose.foundation.layout.c_2.d(modifierCompanion, 8f), composer)
                        for (member in members) {
                            val selection = second as U_2
                            // Members are matched by userId. Kind 2 matches contacts by
                            // transportId, so the two selection sets hold different kinds of id.
                            val selected = (selection.value as Set<String>).contains(member.userId)
                            val fillWidth = androidx.compose.foundation.layout.c_2.a
                            composer.V(1530112416)
                            val changed = composer.g(selected) or composer.h(member)
                            var clickValue = composer.L()
                            val empty = t0.l_2.a
                            if (changed || clickValue === empty) {
                                // Trailing 1 is the member variant of ToggleAction. It is rebuilt
                                // when the selected flag or the member changes, as in kind 2.
                                clickValue = ToggleAction(selected, member, selection, 1)
                                composer.f0(clickValue)
                            }
                            val onClick = clickValue as b5.a_2
                            composer.p(false)
                            // Unlike kind 2, the clickable modifier is wrapped again by b_2.j with
                            // 0.0f, 4f and 1 before it becomes the row modifier.
                            val rowModifier = androidx.compose.foundation.layout.b_2.j(
                                androidx.compose.foundation.a_2.d(fillWidth, false, null, onClick, 7), 0.0f, 4f, 1
                            )
                            val verticalCenter = F0.b_2.U
                            val rowPolicy = c0.U_2.a(c0.l_2.a, verticalCenter, composer, 48)
                            val rowKeyHash = composer.P
                            val rowLocals = composer.m()
                            val rowMaterialized = F0.a_2.d(rowModifier, composer)
                            val rowConstructor = e1.j.b
                            composer.Z()
                            if (composer.O) {
                                composer.l(rowConstructor)
                            } else {
                                composer.i0()
                            }
                            // The setter values are kept in locals so the nested column below can
                            // apply the same setters, and the same row constructor, in the same
                            // order.
                            val setMeasurePolicy = e1.j.f
                            t0.d_2.T(setMeasurePolicy, rowPolicy, composer)
                            val setLocals = e1.j.e
                            t0.d_2.T(setLocals, rowLocals, composer)
                            val rowSetKeyHash = e1.j.g
                            if (composer.O || composer.L() != rowKeyHash) {
                                t_2.p(rowKeyHash, composer, rowKeyHash, rowSetKeyHash)
                            }
                            val setModifier = e1.j.d
                            t0.d_2.T(setModifier, rowMaterialized, composer)
                            composer.V(-1933150528)
                            val memberChanged = composer.h(member)
                            var checkValue = composer.L()
                            if (memberChanged || checkValue === empty) {
                                // Trailing 4 marks the member form of CheckedChangeHandler. Kind 2
                                // uses 3 with a contact. Only a member change rebuilds it.
                                checkValue = CheckedChangeHandler(member, 4, selection)
                                composer.f0(checkValue)
                            }
                            val onCheckedChange = checkValue as b5.c_2
                            composer.p(false)
                            q0.N_2.a(selected, onCheckedChange, null, false, null, null, composer, 0)
                            // Nested column: resolved name above the raw user id.
                            val innerPolicy = c0.t_2.a(c0.l_2.c, startAlignment, composer, 0)
                            val innerKeyHash = composer.P
                            val innerLocals = composer.m()
                            val innerMaterialized = F0.a_2.d(modifierCompanion, composer)
                            composer.Z()
                            if (composer.O) {
                                composer.l(rowConstructor)
                            } else {
                                composer.i0()
                            }
                            t0.d_2.T(setMeasurePolicy, innerPolicy, composer)
                            t0.d_2.T(setLocals, innerLocals, composer)
                            if (composer.O || composer.L() != innerKeyHash) {
                                t_2.p(innerKeyHash, composer, innerKeyHash, rowSetKeyHash)
                            }
                            t0.d_2.T(setModifier, innerMaterialized, composer)
                            // In this kind, third must be a GroupChatViewModel. Kind 1 takes the
                            // view model from first instead. resolve receives the raw userId shown
                            // on the caption line.
                            V1_2.b((third as GroupChatViewModel).resolve(member.userId), null, 0L, 0L, null, null,
                                null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
                            val captionStyle = (composer.k(d2_2.a) as c2_2).o
                            val captionColor = (composer.k(Z_2.a) as X_2).s
                            // The caption uses the s color from Z_2.a and the o text style. The
                            // name line above has neither argument set.
                            V1_2.b(member.userId, null, captionColor, 0L, null, null, null, 0L, null, null, 0L, 0,
                                false, 0, 0, null, captionStyle, composer, 0, 0, 65530)
                            // The first p(true) closes the inner column and the second closes the
                            // row. Their order must mirror the two Z() calls.
                            composer.p(true)
                            composer.p(true)
                        }
                        // Closes the non-empty branch's V; the p(true) that follows closes the
                        // outer column.
                        composer.p(false)
                    }
                    composer.p(true)
                }
                return r_2.a
            }
            4 -> {
                val composer = composerArg as o_2
                if (((changedArg as Number).toInt() and 3) == 2 && composer.C()) {
                    composer.Q()
                } else {
                    composer.V(1472669151)
                    val viewModel = first as ChatListViewModel
                    val viewModelChanged = composer.h(viewModel)
                    val context = second as Context
                    // The handler is rebuilt when the view model or the context changes. The U_2
                    // in third is passed in but not watched.
                    val changed = viewModelChanged or composer.h(context)
                    var clickValue = composer.L()
                    if (changed || clickValue === t0.l_2.a) {
                        clickValue = UiActionHandler(viewModel, context, third as U_2, 3)
                        composer.f0(clickValue)
                    }
                    val onClick = clickValue as b5.a_2
                    composer.p(false)
                    u1_2.g(onClick, null, false, null, null, null, null, null, null,
                        ComposableKeys.chatListButtonContent, composer, 805306368, 510)
                }
                return r_2.a
            }
            5 -> {
                val composer = composerArg as o_2
                if (((changedArg as Number).toInt() and 3) == 2 && composer.C()) {
                    composer.Q()
                } else {
                    composer.V(1472981649)
                    val viewModel = first as InvitesViewModel
                    val viewModelChanged = composer.h(viewModel)
                    var clickValue = composer.L()
                    // Only the view model is watched. Both U_2 states go to the handler but do not
                    // trigger a rebuild.
                    if (viewModelChanged || clickValue === t0.l_2.a) {
                        clickValue = UiActionHandler(viewModel, second as U_2, third as U_2, 5)
                        composer.f0(clickValue)
                    }
                    val onClick = clickValue as b5.a_2
                    composer.p(false)
                    u1_2.g(onClick, null, false, null, null, null, null, null, null,
                        ComposableKeys.inviteButtonContent, composer, 805306368, 510)
                }
                return r_2.a
            }
            6 -> {
                val composer = composerArg as o_2
                if (((changedArg as Number).toInt() and 3) == 2 && composer.C()) {
                    composer.Q()
                } else {
                    val verticalCenter = F0.b_2.U
                    val modifierCompanion = F0.n_2.K
                    val rowPolicy = c0.U_2.a(c0.l_2.a, verticalCenter, composer, 48)
                    val keyHash = composer.P
                    val locals = composer.m()
                    val materialized = F0.a_2.d(modifierCompanion, composer)
                    val constructor = e1.j.b
                    composer.Z()
                    if (composer.O) {
                        composer.l(constructor)
                    } else {
                        composer.i0()
                    }
                    t0.d_2.T(e1.j.f, rowPolicy, composer)
                    t0.d_2.T(e1.j.e, locals, composer)
                    val setKeyHash = e1.j.g
                    if (composer.O || composer.L() != keyHash) {
                        t_2.p(keyHash, composer, keyHash, setKeyHash)
                    }
                    t0.d_2.T(e1.j.d, materialized, composer)
                    val group = first as ChatGroup
                    V1_2.b(group.title, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                        composer, 0, 0, 131070)
                    composer.V(-762801734)
                    // The selection set is read again on every pass, so the check icon follows the
                    // set's current value.
                    val selectedIds = (second as U_2).value as Set<String>
                    val groupId = group.id
                    // Group entries in the selection carry a "g:" prefix.
                    if (selectedIds.contains("g:" + groupId)) {
                        // A 6f spacer comes before the icon, which is sized through c_2.j with
                        // 16f. The spacer and the icon appear or disappear together.
                        c0.d_2.a(androidx.compose.foundation.layout.c_2.n(6f), composer)
                        C0_2.a(B3_2.a(), null, androidx.compose.foundation.layout.c_2.j(modifierCompanion, 16f), 0L,
                            composer, 432, 8)
                    }
                    composer.p(false)
                    val unread = ((third as U_2).value as Map<String, Int>)[groupId]
                    // A group missing from the unread map counts as 0. For example, the map {"a"
                    // to 3} gives a badge of 3 for id "a" and no badge for id "b".
                    val unreadCount: Int = unread ?: 0
                    composer.V(-762787861)
                    // Only positive counts show a badge, so a zero or negative value stored in the
                    // map hides the 8f spacer and the badge alike.
                    if (unreadCount > 0) {
                        c0.d_2.a(androidx.compose.foundation.layout.c_2.n(8f), composer)
                        // The badge content is BadgeText built with the current count. B0.h_2.b
                        // receives a fixed key with it, and the content is recreated on each pass
                        // through this branch.
                        w_2.a(null, 0L, 0L, B0.h_2.b(1400056425, BadgeText(unreadCount, 1), composer), composer,
                            3072, 7)
                    }
                    composer.p(false)
                    composer.p(true)
                }
                return r_2.a
            }
            7 -> {
                val composer = composerArg as o_2
                if (((changedArg as Number).toInt() and 3) == 2 && composer.C()) {
                    composer.Q()
                } else {
                    val modifierCompanion = F0.n_2.K
                    val verticalPadding = 6f
                    val rowModifier =
                        androidx.compose.foundation.layout.b_2.k(modifierCompanion, 12f, verticalPadding, 4f,
                            verticalPadding)
                    val verticalCenter = F0.b_2.U
                    val rowPolicy = c0.U_2.a(c0.l_2.a, verticalCenter, composer, 48)
                    val keyHash = composer.P
                    val locals = composer.m()
                    val materialized = F0.a_2.d(rowModifier, composer)
                    val constructor = e1.j.b
                    composer.Z()
                    if (composer.O) {
                        composer.l(constructor)
                    } else {
                        composer.i0()
                    }
                    t0.d_2.T(e1.j.f, rowPolicy, composer)
                    t0.d_2.T(e1.j.e, locals, composer)
                    val setKeyHash = e1.j.g
                    if (composer.O || composer.L() != keyHash) {
                        t_2.p(keyHash, composer, keyHash, setKeyHash)
                    }
                    t0.d_2.T(e1.j.d, materialized, composer)
                    // The message text is built from the versionName of the AppUpdateInfo in
                    // first, between the two fixed strings.
                    val message = t_2.w("Update ", (first as AppUpdateInfo).versionName, " available")
                    val style = (composer.k(d2_2.a) as c2_2).k
                    V1_2.b(message, W_2.a(), 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        style, composer, 0, 0, 65532)
                    val updateContent = ComposableKeys.updateButtonContent
                    // The update button uses the action in third directly, with no L()/f0 lookup.
                    // Only the dismiss button below goes through the sentinel check.
                    u1_2.g(third as b5.a_2, null, false, null, null, null, null, null, null, updateContent, composer,
                        805306368, 510)
                    composer.V(354917445)
                    val viewModel = second as ChatListViewModel
                    val viewModelChanged = composer.h(viewModel)
                    var clickValue = composer.L()
                    if (viewModelChanged || clickValue === t0.l_2.a) {
                        // UpdateBannerAction is built with the view model from second and trailing
                        // 4. It is rebuilt only when that view model changes.
                        clickValue = UpdateBannerAction(viewModel, 4)
                        composer.f0(clickValue)
                    }
                    val onClick = clickValue as b5.a_2
                    composer.p(false)
                    u1_2.g(onClick, null, false, null, null, null, null, null, null,
                        ComposableKeys.dismissUpdateButtonContent, composer, 805306368, 510)
                    composer.p(true)
                }
                return r_2.a
            }
            8 -> {
                val composer = composerArg as o_2
                if (((changedArg as Number).toInt() and 3) == 2 && composer.C()) {
                    composer.Q()
                } else {
                    composer.V(1152979211)
                    val session = first as ChatSession2
                    val sessionChanged = composer.h(session)
                    var clickValue = composer.L()
                    if (sessionChanged || clickValue === t0.l_2.a) {
                        clickValue = SendMessageAction(session, 1)
                        composer.f0(clickValue)
                    }
                    val onClick = clickValue as b5.a_2
                    composer.p(false)
                    // The third argument, false for every other button in this file, is computed
                    // here as second's value and not third's value. For example, true and false
                    // give true, true and true give false, and false with anything gives false.
                    u1_2.b(onClick, null,
                        ((second as U_2).value as Boolean) && !((third as U_2).value as Boolean),
                        null, null, null, null, null, null, ConversationContent.sendButtonContent, composer,
                        805306368, 506)
                }
                return r_2.a
            }
            9 -> {
                val composer = composerArg as o_2
                if (((changedArg as Number).toInt() and 3) == 2 && composer.C()) {
                    composer.Q()
                } else {
                    val rowModifier = androidx.compose.foundation.layout.b_2.i(F0.n_2.K, 14f, 10f)
                    val verticalCenter = F0.b_2.U
                    val rowPolicy = c0.U_2.a(c0.l_2.a, verticalCenter, composer, 48)
                    val keyHash = composer.P
                    val locals = composer.m()
                    val materialized = F0.a_2.d(rowModifier, composer)
                    val constructor = e1.j.b
                    composer.Z()
                    if (composer.O) {
                        composer.l(constructor)
                    } else {
                        composer.i0()
                    }
                    t0.d_2.T(e1.j.f, rowPolicy, composer)
                    t0.d_2.T(e1.j.e, locals, composer)
                    val setKeyHash = e1.j.g
                    if (composer.O || composer.L() != keyHash) {
                        t_2.p(keyHash, composer, keyHash, setKeyHash)
                    }
                    t0.d_2.T(e1.j.d, materialized, composer)
                    val sessionState = first as U_2
                    val title = (sessionState.value as ChatSessionState).title
                    // When j5.f_2.x(title) is true, the single-character placeholder is shown
                    // instead of the title. Kind 2 applies the same test to display names.
                    val shownTitle = if (j5.f_2.x(title)) "\u2014" else title
                    val style = (composer.k(d2_2.a) as c2_2).j
                    V1_2.b(shownTitle, W_2.a(), 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        style, composer, 0, 0, 65532)
                    composer.V(902364417)
                    // sessionState is compared with f and platformService with h. flagState is
                    // passed in but not watched.
                    val stateChanged = composer.f(sessionState)
                    val platformService = second as l0_2
                    val changed = stateChanged or composer.h(platformService)
                    var clickValue = composer.L()
                    val flagState = third as U_2
                    if (changed || clickValue === t0.l_2.a) {
                        clickValue = UiActionHandler(platformService, sessionState, flagState, 9)
                        composer.f0(clickValue)
                    }
                    val onClick = clickValue as b5.a_2
                    composer.p(false)
                    u1_2.g(onClick, null, false, null, null, null, null, null, null,
                        B0.h_2.b(-920381005, HeaderActionIcon(flagState, 7), composer), composer, 805306368, 510)
                    composer.p(true)
                }
                return r_2.a
            }
            else -> {
                val composer = composerArg as o_2
                if (((changedArg as Number).toInt() and 3) == 2 && composer.C()) {
                    composer.Q()
                } else {
                    composer.V(1259465802)
                    val context = first as Context
                    val contextChanged = composer.h(context)
                    val state = second as U_2
                    val changed = contextChanged or composer.f(state)
                    val viewModel = third as SettingsViewModel
                    // All three inputs are watched. The handler takes them in the order context,
                    // view model, state, which differs from the field order first, third, second.
                    val anyChanged = changed or composer.h(viewModel)
                    var clickValue = composer.L()
                    if (anyChanged || clickValue === t0.l_2.a) {
                        clickValue = UiActionHandler(context, viewModel, state, 10)
                        composer.f0(clickValue)
                    }
                    val onClick = clickValue as b5.a_2
                    composer.p(false)
                    u1_2.g(onClick, null, false, null, null, null, null, null, null,
                        SettingsContent.actionButtonContent, composer, 805306368, 510)
                }
                return r_2.a
            }
        }
    }
}
