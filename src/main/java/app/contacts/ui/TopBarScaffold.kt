package app.contacts.ui

import chat.model.ChatInvite

/**
 * Box holding an icon button and a menu whose content is built from the given actions.
 */
class TopBarScaffold(
  val topBar: () -> Unit,
  val enabled: Boolean,
  val body: () -> Unit,
  val insets: ChatInvite,
  val navIcon: () -> Unit,
  val actions: () -> Unit,
  val floatingAction: () -> Unit,
  val removeAction: () -> Unit
) : Function2<t0.o_2, Int, Unit> {

    /**
     * Same skip check as DialogContents: when nothing changed and skipping is allowed, the group
     * is skipped.
     */
    override fun invoke(composer: t0.o_2, changed: Int) {
        if ((changed and 3) == 2 && composer.C()) {
            composer.Q()
        } else {
            val modifierCompanion = F0.n_2.K
            val measurePolicy = c0.p_2.e(F0.b_2.K, false)
            val hash = composer.P
            val localMap = composer.m()
            val modifier = F0.a_2.d(modifierCompanion, composer)
            val factory = e1.j.b
            // Same node protocol as DialogContents index 12: start, create or reuse, set
            // properties, then end with p(true).
            composer.Z()
            if (composer.O) {
                composer.l(factory)
            } else {
                composer.i0()
            }
            t0.d_2.T(e1.j.f, measurePolicy, composer)
            t0.d_2.T(e1.j.e, localMap, composer)
            val setHash = e1.j.g
            if (composer.O || composer.L() != hash) {
                A.t_2.p(hash, composer, hash, setHash)
            }
            t0.d_2.T(e1.j.d, modifier, composer)
            val buttonContent = ContactLambdas.iconButtonContent
            q0.u1_2.e(topBar, null, false, null, null, buttonContent, composer, 196608, 30)
            // The menu content is wrapped under a fixed numeric key together with the invite and
            // the four actions. That key must not change between compositions.
            val menuContent = B0.h_2.b(-1288492187, ContactMenuContent(insets, navIcon, actions, floatingAction, removeAction), composer)
            q0.m_2.a(enabled, body, null, 0L, null, null, null, 0L, 0.0f, 0.0f, null, menuContent, composer, 0, 48)
            composer.p(true)
        }
    }
}
