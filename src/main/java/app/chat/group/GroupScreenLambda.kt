/*
 * Renders one of three parts of a group screen, chosen by kind. Kind 0 is a header row: a decoded
 * group picture or an initials badge, then the title and a member count with a locked or unlocked
 * status. Kind 1 is a single button wired to a ResetAction over all three states. Any other kind
 * is a form with a name text field and up to twelve contact rows. The three state holders carry
 * different types per kind, and callbacks and the decoded bitmap are read back with composer.L()
 * and rebuilt only when that returns the t0.l_2.a sentinel or an input check reports a change.
 */
package app.chat.group

import android.graphics.Bitmap
import android.util.Base64
import chat.model.ChatGroup
import chat.model.Contact
import app.chat.ui.LocalizedText
import app.chat.ui2.TextChangeHandler
import app.chat.ui2.UiActionHandler
import app.chat3.ImageDecoder
import app.contacts.ui.ContactRowContent
import app.contacts.ui.SettingsScreens
import app.data.keys.MappingFunction
import Q3.l6_2
import Q3.u0_2
import q0.V1_2
import q0.X_2
import q0.Z_2
import q0.c2_2
import q0.d2_2
import q0.g1
import q0.u1_2
import t0.U_2

/**
 * The caller must pair kind with states of matching types: kind 0 casts groupState to ChatGroup?,
 * while the form branch casts it to String. A mismatch fails at those casts with a
 * ClassCastException. Every kind except 0 and 1 takes the form branch.
 */
class GroupScreenLambda(
    val groupState: U_2,
    val membersState: U_2,
    val unlockedState: U_2,
    val kind: Int
) : Function2<Any?, Any?, Any?> {
    /**
     * composerObject is cast to t0.o_2 and changed to Number in every branch, and the result is
     * Unit whichever branch runs. When the skip test passes, only composer.Q() runs and nothing
     * else in the branch is called.
     */
    override fun invoke(composerObject: Any?, changed: Any?): Any? {
        when (kind) {
            0 -> {
                val composer = composerObject as t0.o_2
                // Example: changed = 6 gives 6 and 3 = 2, so with composer.C() true this pass
                // calls Q. changed = 7 gives 3, so the row is always built.
                if (((changed as Number).toInt() and 3) == 2 && composer.C()) {
                    composer.Q()
                } else {
                    // Row: group picture or initials, then title and member count
                    val verticalAlignment = F0.b_2.U
                    val modifier = F0.n_2.K
                    // The row node is set up with a policy built from c0.l_2.a and the vertical
                    // alignment. It is created through nodeFactory when composer.O is set, and i0
                    // is called otherwise.
                    val rowPolicy = c0.U_2.a(c0.l_2.a, verticalAlignment, composer, 48)
                    val rowKeyHash = composer.P
                    val rowLocals = composer.m()
                    val rowModifier = F0.a_2.d(modifier, composer)
                    val nodeFactory = e1.j.b
                    composer.Z()
                    if (composer.O) {
                        composer.l(nodeFactory)
                    } else {
                        composer.i0()
                    }
                    val setMeasurePolicy = e1.j.f
                    t0.d_2.T(setMeasurePolicy, rowPolicy, composer)
                    val setLocals = e1.j.e
                    t0.d_2.T(setLocals, rowLocals, composer)
                    val setKeyHash = e1.j.g
                    // A.t_2.p runs only when composer.O is set or the value read back differs from
                    // rowKeyHash, so an unchanged hash skips that call.
                    if (composer.O || composer.L() != rowKeyHash) {
                        A.t_2.p(rowKeyHash, composer, rowKeyHash, setKeyHash)
                    }
                    val setModifier = e1.j.d
                    t0.d_2.T(setModifier, rowModifier, composer)
                    // A null group, or one whose avatarBase64 is null, goes to the badge branch,
                    // and later to the fallback title as well.
                    val group = groupState.value as ChatGroup?
                    var bitmap: Bitmap? = null
                    val picture: String? = group?.avatarBase64
                    val empty = t0.l_2.a
                    // A null or blank avatarBase64 leads to the initials badge. A non-blank string
                    // that fails to decode shows no image at all, because the badge exists only in
                    // the else branch.
                    if (picture != null && !picture.isBlank()) {
                        composer.V(160164124)
                        composer.V(1529187843)
                        val pictureChanged = composer.f(picture)
                        var remembered = composer.L()
                        // Decoding runs only when composer.f(picture) reports a new string or the
                        // read-back value is the sentinel. The result, including null from a
                        // failed decode, is then passed to f0 and used as remembered.
                        if (pictureChanged || remembered === empty) {
                            try {
                                // Base64.decode with flag 0 uses the default alphabet and throws
                                // IllegalArgumentException on malformed input. The catch below
                                // turns that into a null bitmap. The decoded bytes go to
                                // ImageDecoder.decodeScaled together with 512.
                                bitmap = ImageDecoder.decodeScaled(Base64.decode(picture, 0), 512)
                            } catch (e: Exception) {
                                // A picture that cannot be decoded is left out
                            }
                            composer.f0(bitmap)
                            remembered = bitmap
                        }
                        val decoded = remembered as Bitmap?
                        composer.p(false)
                        // A null here, from a failed decode or a stored null, skips drawing, so
                        // the row starts directly with the column.
                        if (decoded != null) {
                            val painter = M0.g_2(decoded)
                            val description = LocalizedText.localize("Group picture", "Slika skupine")
                            val crop = c1.i_2.a
                            // The badge below builds the same modifier chain with 36f where this
                            // call passes 40f, so picture and badge differ only in that argument.
                            l6_2.b(
                                painter, description,
                                u0_2.a(
                                    androidx.compose.foundation.layout.c_2.j(
                                        androidx.compose.foundation.layout.b_2.l(modifier, 0f, 0f, 8f, 0f, 11),
                                        40f
                                    ),
                                    h0.e_2.a
                                ),
                                crop, composer, 24576, 232
                            )
                        }
                        composer.p(false)
                    } else {
                        // Initials from the first two members when there is no picture
                        composer.V(161152497)
                        // Only the first two members feed the initials. An empty list yields an
                        // empty string, and the badge falls back to G.
                        val firstMembers = (membersState.value as List<*>).take(2)
                        composer.V(1529220942)
                        var rememberedTransform = composer.L()
                        if (rememberedTransform === empty) {
                            // MappingFunction(9) is built only when the read-back value is the
                            // sentinel. It is then cast to a function from any member to the
                            // CharSequence that joinToString concatenates.
                            rememberedTransform = MappingFunction(9)
                            composer.f0(rememberedTransform)
                        }
                        @Suppress("UNCHECKED_CAST")
                        val transform = rememberedTransform as (Any?) -> CharSequence
                        composer.p(false)
                        // Example: if the transform maps two members to "Ann" and "Bo", initials
                        // is "AnnBo" and the badge shows "An" after take(2). A single member
                        // mapped to "A" shows "A".
                        val initials = firstMembers.joinToString("", transform = transform)
                        // isBlank covers both an empty member list and members whose mapped text
                        // is only whitespace, and both give the one-letter badge G.
                        val badgeText = if (initials.isBlank()) "G" else initials
                        val badgeModifier = androidx.compose.foundation.a_2.a(
                            u0_2.a(
                                androidx.compose.foundation.layout.c_2.j(
                                    androidx.compose.foundation.layout.b_2.l(modifier, 0f, 0f, 8f, 0f, 11),
                                    36f
                                ),
                                h0.e_2.a
                            ),
                            M0.J_2.d(4279592384L),
                            M0.J_2.a
                        )
                        // The badge box is set up with the same sequence as the row, reusing
                        // nodeFactory and the setters read from e1.j, but with its own policy,
                        // locals, key hash and modifier.
                        val boxPolicy = c0.p_2.e(F0.b_2.O, false)
                        val boxKeyHash = composer.P
                        val boxLocals = composer.m()
                        val boxModifier = F0.a_2.d(badgeModifier, composer)
                        composer.Z()
                        if (composer.O) {
                            composer.l(nodeFactory)
                        } else {
                            composer.i0()
                        }
                        t0.d_2.T(setMeasurePolicy, boxPolicy, composer)
                        t0.d_2.T(setLocals, boxLocals, composer)
                        if (composer.O || composer.L() != boxKeyHash) {
                            A.t_2.p(boxKeyHash, composer, boxKeyHash, setKeyHash)
                        }
                        t0.d_2.T(setModifier, boxModifier, composer)
                        // take(2) is what limits the badge to two characters. The style comes from
                        // field n of the c2_2 read through d2_2.a.
                        V1_2.b(
                            badgeText.take(2), null, M0.u_2.c, 0L, null, null, null, 0L, null, null, 0L, 0, false,
                            0, 0, null, (composer.k(d2_2.a) as c2_2).n, composer, 384, 0, 65530
                        )
                        composer.p(true)
                        composer.p(false)
                    }
                    // The column follows the picture or badge inside the row and holds the title
                    // above the status line.
                    val columnPolicy = c0.t_2.a(c0.l_2.c, F0.b_2.W, composer, 0)
                    val columnKeyHash = composer.P
                    val columnLocals = composer.m()
                    val columnModifier = F0.a_2.d(modifier, composer)
                    val columnNodeFactory = e1.j.b
                    composer.Z()
                    if (composer.O) {
                        composer.l(columnNodeFactory)
                    } else {
                        composer.i0()
                    }
                    t0.d_2.T(e1.j.f, columnPolicy, composer)
                    t0.d_2.T(e1.j.e, columnLocals, composer)
                    val columnSetKeyHash = e1.j.g
                    if (composer.O || composer.L() != columnKeyHash) {
                        A.t_2.p(columnKeyHash, composer, columnKeyHash, columnSetKeyHash)
                    }
                    t0.d_2.T(e1.j.d, columnModifier, composer)
                    // Either a null group or a null title falls back to the localized word Group.
                    val title = (groupState.value as ChatGroup?)?.title
                        ?: LocalizedText.localize("Group", "Skupina")
                    V1_2.b(
                        title, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer,
                        0, 0, 131070
                    )
                    // The count is the size of the full membersState list, not the two entries
                    // used for initials. Example: five members with unlockedState true gives "5
                    // members · unlocked" as the English text.
                    val status = if (unlockedState.value as Boolean)
                        LocalizedText.localize(
                            "${(membersState.value as List<*>).size} members · unlocked",
                            "${(membersState.value as List<*>).size} članov · odklenjeno"
                        )
                    else
                        LocalizedText.localize(
                            "${(membersState.value as List<*>).size} members · locked",
                            "${(membersState.value as List<*>).size} članov · zaklenjeno"
                        )
                    // The status line takes field o of the c2_2 style set and field s of the X_2
                    // read through Z_2.a, while the title keeps the defaults of V1_2.b.
                    val statusStyle = (composer.k(d2_2.a) as c2_2).o
                    V1_2.b(
                        status, null, (composer.k(Z_2.a) as X_2).s, 0L, null, null, null, 0L, null, null, 0L, 0, false,
                        0, 0, null, statusStyle, composer, 0, 0, 65530
                    )
                    composer.p(true)
                    composer.p(true)
                }
            }

            1 -> {
                val composer = composerObject as t0.o_2
                if (((changed as Number).toInt() and 3) == 2 && composer.C()) {
                    composer.Q()
                } else {
                    // The ResetAction receives all three states and 3. It is built only when the
                    // read-back value is the sentinel, so later passes use the stored instance as
                    // onClick.
                    composer.V(1472873299)
                    var remembered = composer.L()
                    if (remembered === t0.l_2.a) {
                        remembered = ResetAction(groupState, membersState, unlockedState, 3)
                        composer.f0(remembered)
                    }
                    @Suppress("UNCHECKED_CAST")
                    val onClick = remembered as () -> Unit
                    composer.p(false)
                    // The button's content is the shared SettingsScreens.buttonContent, so this
                    // branch adds no text of its own.
                    u1_2.g(
                        onClick, null, false, null, null, null, null, null, null, SettingsScreens.buttonContent,
                        composer, 805306374, 510
                    )
                }
            }

            else -> {
                // Every kind other than 0 and 1 ends up here. That includes negative numbers and
                // numbers above 1.
                val composer = composerObject as t0.o_2
                if (((changed as Number).toInt() and 3) == 2 && composer.C()) {
                    composer.Q()
                } else {
                    val modifier = F0.n_2.K
                    val columnPolicy = c0.t_2.a(c0.l_2.c, F0.b_2.W, composer, 0)
                    val columnKeyHash = composer.P
                    val columnLocals = composer.m()
                    val columnModifier = F0.a_2.d(modifier, composer)
                    val nodeFactory = e1.j.b
                    composer.Z()
                    if (composer.O) {
                        composer.l(nodeFactory)
                    } else {
                        composer.i0()
                    }
                    t0.d_2.T(e1.j.f, columnPolicy, composer)
                    t0.d_2.T(e1.j.e, columnLocals, composer)
                    val setKeyHash = e1.j.g
                    if (composer.O || composer.L() != columnKeyHash) {
                        A.t_2.p(columnKeyHash, composer, columnKeyHash, setKeyHash)
                    }
                    t0.d_2.T(e1.j.d, columnModifier, composer)
                    val nameState = groupState
                    // In this branch groupState must hold a String. Passing the ChatGroup state
                    // used by kind 0 fails this cast.
                    val name = nameState.value as String
                    val fillMaxWidth = androidx.compose.foundation.layout.c_2.a
                    composer.V(-455241229)
                    var rememberedChange = composer.L()
                    val empty = t0.l_2.a
                    if (rememberedChange === empty) {
                        // TextChangeHandler(nameState, 9) needs no change check, since nameState
                        // is a val of this instance and cannot differ between passes.
                        rememberedChange = TextChangeHandler(nameState, 9)
                        composer.f0(rememberedChange)
                    }
                    @Suppress("UNCHECKED_CAST")
                    val onValueChange = rememberedChange as (String) -> Unit
                    composer.p(false)
                    // The field receives the current name and onValueChange. The text shown
                    // therefore follows whatever onValueChange writes back into groupState.
                    g1.a(
                        name, onValueChange, fillMaxWidth, false, false, null, SettingsScreens.textFieldLabel, null,
                        null, null, null, null, null, false, null, null, null, true, 0, 0, null, null, null,
                        composer, 1573296, 12582912, 0, 8257464
                    )
                    c0.d_2.a(androidx.compose.foundation.layout.c_2.d(modifier, 8f), composer)
                    V1_2.b(
                        LocalizedText.localize("Optional: include a contact now", "Neobvezno: dodaj stik zdaj"),
                        null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        (composer.k(d2_2.a) as c2_2).n, composer, 0, 0, 65534
                    )
                    composer.V(-455223840)
                    // At most twelve contacts are offered
                    @Suppress("UNCHECKED_CAST")
                    for (contact in (membersState.value as List<Contact>).take(12)) {
                        composer.V(1734856200)
                        val contactChanged = composer.h(contact)
                        var rememberedClick = composer.L()
                        val selectedState = unlockedState
                        // The handler is rebuilt when composer.h(contact) reports a different
                        // contact at this position, or when nothing is stored. Each row's click
                        // therefore carries its own contact together with the selection and name
                        // states.
                        if (contactChanged || rememberedClick === empty) {
                            rememberedClick = UiActionHandler(contact, selectedState, nameState, 4)
                            composer.f0(rememberedClick)
                        }
                        @Suppress("UNCHECKED_CAST")
                        val onClick = rememberedClick as () -> Unit
                        composer.p(false)
                        u1_2.g(
                            onClick, null, false, null, null, null, null, null, null,
                            B0.h_2.b(1476424499, ContactRowContent(contact, 0, selectedState), composer),
                            composer, 805306368, 510
                        )
                    }
                    composer.p(false)
                    composer.V(-455198839)
                    // The hint appears only for an empty list, so a single contact is enough to
                    // hide it.
                    if ((membersState.value as List<*>).isEmpty()) {
                        val hint = LocalizedText.localize(
                            "No contacts yet – you can still create an empty group and invite later.",
                            "Še ni stikov – skupino lahko ustvariš prazno in povabiš kasneje."
                        )
                        // The hint uses field l of the c2_2 style set and the same X_2 field s as
                        // the status line in kind 0.
                        val hintStyle = (composer.k(d2_2.a) as c2_2).l
                        V1_2.b(
                            hint, null, (composer.k(Z_2.a) as X_2).s, 0L, null, null, null, 0L, null, null, 0L, 0,
                            false, 0, 0, null, hintStyle, composer, 0, 0, 65530
                        )
                    }
                    composer.p(false)
                    composer.p(true)
                }
            }
        }
        // Every branch, the skip path included, reaches this return, so callers always get Unit.
        return Unit
    }
}
