package app.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import app.chat.ui.LocalizedText
import app.chat2.TransportInfo
import app.contacts.ui.StateSetter

/** Kind 0 draws the action button, any other kind draws the network details column. */
class NetworkInfoContent(
  @JvmField val infoState: MutableState<TransportInfo>,
  @JvmField val kind: Int,
) : (Composer, Int) -> Unit {
  override fun invoke(
    composer: Composer,
    changed: Int,
  ) {
    when (kind) {
      0 -> {
        // Nothing changed and the composer allows skipping this group.
        if ((changed and 3) == 2 && composer.skipping) {
          composer.skipToGroupEnd()
        } else {
          // The click handler is built once and cached in this group. Later recompositions reuse
          // it, so it stays bound to the infoState seen on first composition.
          composer.startReplaceGroup(1852591272)
          var remembered = composer.rememberedValue()
          if (remembered === Composer.Empty) {
            remembered = StateSetter(infoState, 18)
            composer.updateRememberedValue(remembered)
          }
          @Suppress("UNCHECKED_CAST")
          val onClick = remembered as () -> Unit
          composer.endReplaceGroup()
          composer.emit { TextButton(onClick = onClick, content = ActionButtonLabels.closeButton.asComposable()) }
        }
      }

      else -> {
        // Nothing changed and the composer allows skipping this group.
        if ((changed and 3) == 2 && composer.skipping) {
          composer.skipToGroupEnd()
        } else {
          // Children are stacked from the top and aligned to the start edge.
          composer.emit { Column {

          // The link is the transport status text.
          Text(
            LocalizedText.localized("Link:", "Povezava:") + " " + infoState.value.link,
          )
          // A null public IP is shown as the localized "unknown" text.
          Text(
            LocalizedText.localized("Public IP:", "Javni IP:") + " " +
              (infoState.value.publicIp ?: LocalizedText.localized("unknown", "neznan")),
          )
          Text(
            LocalizedText.localized("Local IPv4:", "Lokalni IPv4:"),
          )
          // The empty and non-empty branches use different group keys. Switching between them
          // replaces the rows instead of reusing the slots of the other branch.
          if (infoState.value.localIps.isEmpty()) {
            Text(
              LocalizedText.localized("  (none)", "  (ni)"),
            )
          } else {
            // One bullet row per address, in list order. A duplicate address produces a duplicate
            // row.
            infoState.value.localIps.forEach { ip ->
              Text(
                "  • $ip",
              )
            }
          }
          Text(
            LocalizedText.localized("Open IP peers:", "Odprti IP sogovorniki:"),
          )
          // Same empty/non-empty handling as the IPv4 list, with its own pair of group keys.
          if (infoState.value.ipPeers.isEmpty()) {
            Text(
              LocalizedText.localized("  (none)", "  (ni)"),
            )
          } else {
            infoState.value.ipPeers.forEach { ip ->
              Text(
                "  • $ip",
              )
            }
          }
          Text(
            LocalizedText.localized("Data channel ready:", "Podatkovni kanal pripravljen:") + " " +
              infoState.value.ipReady,
          )
          } }
        }
      }
    }
  }
}
