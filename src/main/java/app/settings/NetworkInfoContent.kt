/*
 * Renders a settings panel from a shared transport-info state, and the `kind` chosen at
 * construction picks which of two composables `invoke` emits. Kind 0 emits a single button whose
 * remembered click callback is built around `infoState`. Every other kind emits a column node
 * holding text lines for link status, public IP, local IPv4 addresses, open peers and data-channel
 * readiness. Both branches read `infoState.value` while composing, so the button callback and the
 * column share one state object. Each branch opens and closes its own composer groups and nodes in
 * matched pairs.
 */
package app.settings

import app.chat.ui.LocalizedText
import app.chat2.TransportInfo
import app.contacts.ui.StateSetter
import app.functions.Function2
import app.functions.NullaryFunction
import helpers.ComposeHelpers
import layout.Arrangement
import layout.ColumnLayout
import material.ButtonComponent
import material.TextComposables
import node.UiNodeCallbacks
import runtime.Composer
import runtime.ComposerCompanion
import runtime.MutableState
import runtime.NodeUpdater
import ui.Alignment
import ui.ComposedModifiers
import ui.ModifierCompanion

/** Kind 0 draws the action button, any other kind draws the network details column. */
class NetworkInfoContent(
  @JvmField val infoState: MutableState<TransportInfo>,
  @JvmField val kind: Int,
) : Function2<Composer, Int, Unit> {
  /**
   * Called by the composer with a `changed` bit mask; its low two bits equal to 2 means the inputs
   * are unchanged, which lets both branches skip their whole body.
   */
  override fun invoke(
    composer: Composer,
    changed: Int,
  ) {
    // The `kind` fixed at construction selects the branch, so each instance always renders the
    // same half of the panel.
    when (kind) {
      0 -> {
        // Nothing changed and the composer allows skipping this group.
        if ((changed and 3) == 2 && composer.getSkipping()) {
          composer.skipToGroupEnd()
        } else {
          // The replace group wraps the remember logic so the cached slot keeps its position
          // across recompositions.
          composer.startReplaceGroup(1852591272)
          // The callback is created only on the first composition, when the slot still holds the
          // empty marker, and is reused afterwards, so the button receives the same `onClick`
          // object each time.
          var remembered = composer.rememberedValue()
          if (remembered === ComposerCompanion.empty) {
            remembered = StateSetter(infoState, 18)
            composer.updateRememberedValue(remembered)
          }
          val onClick = remembered as NullaryFunction<Unit>
          // Closes the group opened above before the button emits its own groups; a missing `end`
          // would leave the group stack unbalanced.
          composer.end(false)
          // Passes the cached callback and the shared button content; every other optional
          // argument is left null or false.
          ButtonComponent.button(
            onClick, null, false, null, null, null, null, null, null, SettingsSingletons.buttonContent,
            composer, 805306374, 510,
          )
        }
      }

      else -> {
        // Nothing changed and the composer allows skipping this group.
        if ((changed and 3) == 2 && composer.getSkipping()) {
          composer.skipToGroupEnd()
        } else {
          val modifier = ModifierCompanion.instance
          // Measures children top to bottom, aligned to the start edge, which gives each text line
          // its own row.
          val measurePolicy = ColumnLayout.measurePolicy(Arrangement.top, Alignment.start, composer, 0)
          val keyHash = composer.compoundKeyHash
          val localMap = composer.currentCompositionLocalMap()
          val materialized = ComposedModifiers.materialize(modifier, composer)
          val factory = UiNodeCallbacks.constructor
          // Opens a reusable node group, which the `end(true)` at the bottom of this branch
          // closes.
          composer.startReusableNode()
          // On first insertion a fresh node is built from the factory; on later passes the
          // existing node is reused and only updated.
          if (composer.inserting) {
            composer.createNode(factory)
          } else {
            composer.useNode()
          }
          // Each `NodeUpdater.set` call applies its value to the current node through the matching
          // setter callback.
          NodeUpdater.set(UiNodeCallbacks.setMeasurePolicy, measurePolicy, composer)
          NodeUpdater.set(UiNodeCallbacks.setCompositionLocals, localMap, composer)
          val setKeyHash = UiNodeCallbacks.setCompositeKeyHash
          // Store the key hash on the node only when it is new or has changed.
          if (composer.inserting || composer.rememberedValue() != keyHash) {
            ComposeHelpers.applyKeyHash(keyHash, composer, keyHash, setKeyHash)
          }
          NodeUpdater.set(UiNodeCallbacks.setModifier, materialized, composer)

          // Every line reads `infoState.value` afresh, so all rows show the same current state
          // object.
          TextComposables.text(
            LocalizedText.localized("Link:", "Povezava:") + " " + infoState.value.linkActive,
            null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070,
          )
          TextComposables.text(
            LocalizedText.localized("Public IP:", "Javni IP:") + " " +
              (infoState.value.publicIp ?: LocalizedText.localized("unknown", "neznan")),
            null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070,
          )
          TextComposables.text(
            LocalizedText.localized("Local IPv4:", "Lokalni IPv4:"),
            null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070,
          )
          // The empty and non-empty cases use different group keys, so switching between "(none)"
          // and a list replaces the group instead of mismatching slots.
          if (infoState.value.localIpv4.isEmpty()) {
            composer.startReplaceGroup(-384489233)
            TextComposables.text(
              LocalizedText.localized("  (none)", "  (ni)"),
              null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070,
            )
            composer.end(false)
          } else {
            composer.startReplaceGroup(965813942)
            // Emits one indented bullet line per address, in list order; for example two addresses
            // give two lines.
            infoState.value.localIpv4.forEach { ip ->
              TextComposables.text(
                "  • $ip",
                null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070,
              )
            }
            composer.end(false)
          }
          TextComposables.text(
            LocalizedText.localized("Open IP peers:", "Odprti IP sogovorniki:"),
            null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070,
          )
          // Follows the same empty-versus-list pattern as the IPv4 block, using its own pair of
          // distinct group keys.
          if (infoState.value.openPeers.isEmpty()) {
            composer.startReplaceGroup(-384481649)
            TextComposables.text(
              LocalizedText.localized("  (none)", "  (ni)"),
              null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070,
            )
            composer.end(false)
          } else {
            composer.startReplaceGroup(966048054)
            infoState.value.openPeers.forEach { ip ->
              TextComposables.text(
                "  • $ip",
                null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070,
              )
            }
            composer.end(false)
          }
          TextComposables.text(
            LocalizedText.localized("Data channel ready:", "Podatkovni kanal pripravljen:") + " " +
              infoState.value.dataChannelReady,
            null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070,
          )
          // Passing true closes the node group started by `startReusableNode`, which finishes the
          // column.
          composer.end(true)
        }
      }
    }
  }
}
