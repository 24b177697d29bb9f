/*
 * Renders the inner content of several small controls, choosing by caseIndex what to show and
 * reading one shared state value to decide it. The two call buttons pair an icon with a label,
 * both switched by a CallUi flag. The other cases show only a label, or, for the text-field case,
 * a placeholder plus the field's own inner text. Icons are built from vector path data the first
 * time they are needed and kept in file-level singletons, so every instance and every later
 * composition reuses the same ImageVector.
 */
package app.call.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.DefaultFillType
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.call.CallUi
import app.chat.ui.LocalizedText
import app.chat.ui2.TASK_PATTERN
import app.update.AppUpdateInfo
import si.privarex.securechat.R

/** Caches of the four icons built below, as the material-icons getters keep theirs. */
private object MicOffIcons { var MicOff: ImageVector? = null }
/**
 * A null field means the icon has not been built yet; once a branch below stores it, nothing here
 * clears it, so it lives as long as the process.
 */
private object MicIcons { var Mic: ImageVector? = null }
private object VolumeUpIcons { var VolumeUp: ImageVector? = null }
private object PhoneInTalkIcons { var PhoneInTalk: ImageVector? = null }

/**
 * One class serves several button contents. caseIndex picks the branch and fixes the type
 * stateHolder must hold: CallUi for 0 and 1, String for 2, AppUpdateInfo for 5, Boolean for every
 * other index. A mismatched value throws ClassCastException on its first read. Each is the content
 * of a button (scope is its RowScope), or for 2 the decoration of a text field (scope is the field).
 */
class CallControlContent(
    @JvmField val stateHolder: MutableState<Any?>,
    @JvmField val caseIndex: Int,
) {

    /**
     * Any index outside 0 to 7, negative ones included, falls through to the last branch.
     * Skipping is the Compose compiler's work.
     */
    @Composable
    fun applyTriple(scope: Any?) {
        // Each state.value read inside this composable is recorded by the snapshot system, so a
        // later write to stateHolder recomposes this content with the new value.
        val state: State<Any?> = stateHolder
        // Every branch casts scope first and then casts state.value on its first read, so a wrong
        // scope type fails before the state is touched; every branch ends with return.
        when (caseIndex) {
            0 -> {
                // The cast throws ClassCastException unless the caller passes a RowScope; Icon and
                // Text below are emitted into that row, icon first.
                val buttonScope = scope as RowScope
                run {

                    // Icons are built on first use and cached.
                    var _microphone: ImageVector?
                    if ((state.value as CallUi).muted) {
                        // Muted true selects the MicOff icon and, below, the Unmute label; muted
                        // false selects Mic and the Mute label.
                        _microphone = MicOffIcons.MicOff
                        // Cache miss: build the vector once from its path, then store it so later
                        // compositions take the cached value without rebuilding.
                        if (_microphone == null) {
                            // Default size is 24dp by 24dp over a 24 by 24 viewport, so one path
                            // unit draws as one dp; autoMirror false keeps the icon unflipped in
                            // right-to-left layouts.
                            val builder = ImageVector.Builder("Filled.MicOff", 24.0f.dp, 24.0f.dp, 24.0f, 24.0f, autoMirror = false)
                            val fillType = DefaultFillType
                            val brush = SolidColor(Color.Black)
                            // PathBuilder records drawing commands as nodes: moveTo starts a
                            // subpath, close ends it, and the Relative variants measure from the
                            // current point, so 19,11 followed by horizontalLineToRelative(-1.7)
                            // lands at 17.3,11.
                            val path = PathBuilder()
                            path.moveTo(19.0f, 11.0f)
                            path.horizontalLineToRelative(-1.7f)
                            path.curveToRelative(0.0f, 0.74f, -0.16f, 1.43f, -0.43f, 2.05f)
                            path.lineToRelative(1.23f, 1.23f)
                            path.curveToRelative(0.56f, -0.98f, 0.9f, -2.09f, 0.9f, -3.28f)
                            path.close()
                            path.moveTo(14.98f, 11.17f)
                            path.curveToRelative(0.0f, -0.06f, 0.02f, -0.11f, 0.02f, -0.17f)
                            path.lineTo(15.0f, 5.0f)
                            path.curveToRelative(0.0f, -1.66f, -1.34f, -3.0f, -3.0f, -3.0f)
                            // reflectiveCurveTo mirrors the previous curve's second control point
                            // about the current point to get its first control point, which keeps
                            // the joined curve smooth.
                            path.reflectiveCurveTo(9.0f, 3.34f, 9.0f, 5.0f)
                            path.verticalLineToRelative(0.18f)
                            path.lineToRelative(5.98f, 5.99f)
                            path.close()
                            path.moveTo(4.27f, 3.0f)
                            path.lineTo(3.0f, 4.27f)
                            path.lineToRelative(6.01f, 6.01f)
                            path.lineTo(9.01f, 11.0f)
                            path.curveToRelative(0.0f, 1.66f, 1.33f, 3.0f, 2.99f, 3.0f)
                            path.curveToRelative(0.22f, 0.0f, 0.44f, -0.03f, 0.65f, -0.08f)
                            path.lineToRelative(1.66f, 1.66f)
                            path.curveToRelative(-0.71f, 0.33f, -1.5f, 0.52f, -2.31f, 0.52f)
                            path.curveToRelative(-2.76f, 0.0f, -5.3f, -2.1f, -5.3f, -5.1f)
                            path.lineTo(5.0f, 11.0f)
                            path.curveToRelative(0.0f, 3.41f, 2.72f, 6.23f, 6.0f, 6.72f)
                            path.lineTo(11.0f, 21.0f)
                            path.horizontalLineToRelative(2.0f)
                            path.verticalLineToRelative(-3.28f)
                            path.curveToRelative(0.91f, -0.13f, 1.77f, -0.45f, 2.54f, -0.9f)
                            path.lineTo(19.73f, 21.0f)
                            path.lineTo(21.0f, 19.73f)
                            path.lineTo(4.27f, 3.0f)
                            path.close()
                            // The path is filled solid black, but Icon applies its tint, by
                            // default the local content color, over the whole vector, so the fill
                            // fixes only the shape, not the shown color.
                            builder.addPath(path.nodes, fillType, fill = brush)
                            // build freezes the recorded nodes into an ImageVector; storing it in
                            // the singleton is what lets the null check above skip the path work
                            // on later calls.
                            _microphone = builder.build()
                            MicOffIcons.MicOff = _microphone
                        }
                    } else {
                        // Not muted: the Mic icon, cached in its own singleton so the two states
                        // never overwrite each other.
                        _microphone = MicIcons.Mic
                        if (_microphone == null) {
                            // Same size and viewport as MicOff, so toggling muted swaps icons
                            // within an identical 24dp box.
                            val builder = ImageVector.Builder("Filled.Mic", 24.0f.dp, 24.0f.dp, 24.0f, 24.0f, autoMirror = false)
                            val fillType = DefaultFillType
                            val brush = SolidColor(Color.Black)
                            val path = PathBuilder()
                            path.moveTo(12.0f, 14.0f)
                            path.curveToRelative(1.66f, 0.0f, 2.99f, -1.34f, 2.99f, -3.0f)
                            path.lineTo(15.0f, 5.0f)
                            path.curveToRelative(0.0f, -1.66f, -1.34f, -3.0f, -3.0f, -3.0f)
                            path.reflectiveCurveTo(9.0f, 3.34f, 9.0f, 5.0f)
                            path.verticalLineToRelative(6.0f)
                            path.curveToRelative(0.0f, 1.66f, 1.34f, 3.0f, 3.0f, 3.0f)
                            path.close()
                            path.moveTo(17.3f, 11.0f)
                            path.curveToRelative(0.0f, 3.0f, -2.54f, 5.1f, -5.3f, 5.1f)
                            path.reflectiveCurveTo(6.7f, 14.0f, 6.7f, 11.0f)
                            path.lineTo(5.0f, 11.0f)
                            path.curveToRelative(0.0f, 3.41f, 2.72f, 6.23f, 6.0f, 6.72f)
                            path.lineTo(11.0f, 21.0f)
                            path.horizontalLineToRelative(2.0f)
                            path.verticalLineToRelative(-3.28f)
                            path.curveToRelative(3.28f, -0.48f, 6.0f, -3.3f, 6.0f, -6.72f)
                            path.horizontalLineToRelative(-1.7f)
                            path.close()
                            builder.addPath(path.nodes, fillType, fill = brush)
                            _microphone = builder.build()
                            MicIcons.Mic = _microphone
                        }
                    }
                    // The value is non-null here because each path above either took a cached icon
                    // or assigned the one just built; contentDescription is null, leaving the Text
                    // below as the only label.
                    Icon(_microphone!!, null)

                    // muted is read again to choose the label, so icon and label follow the same
                    // flag: true gives MicOff with the Unmute pair, false gives Mic with the Mute
                    // pair.
                    val _btTxt: String = if ((state.value as CallUi).muted) {
                        LocalizedText.pick("Unmute", "Vklopi mikrofon")
                    } else {
                        LocalizedText.pick("Mute", "Utišaj")
                    }
                    Text(_btTxt)
                }
                return
            }
            // Same pattern as case 0, driven by CallUi.speaker instead of muted.
            1 -> {
                val buttonScope = scope as RowScope
                run {

                    var _speaker: ImageVector?
                    if ((state.value as CallUi).speaker) {
                        // Speaker true shows VolumeUp with the Speaker label; false shows
                        // PhoneInTalk with the Earpiece label.
                        _speaker = VolumeUpIcons.VolumeUp
                        if (_speaker == null) {
                            // Built and cached exactly like the microphone icons, with the same
                            // 24dp size and 24 by 24 viewport.
                            val builder = ImageVector.Builder("Filled.VolumeUp", 24.0f.dp, 24.0f.dp, 24.0f, 24.0f, autoMirror = false)
                            val fillType = DefaultFillType
                            val brush = SolidColor(Color.Black)
                            val path = PathBuilder()
                            path.moveTo(3.0f, 9.0f)
                            path.verticalLineToRelative(6.0f)
                            path.horizontalLineToRelative(4.0f)
                            path.lineToRelative(5.0f, 5.0f)
                            path.lineTo(12.0f, 4.0f)
                            path.lineTo(7.0f, 9.0f)
                            path.lineTo(3.0f, 9.0f)
                            path.close()
                            path.moveTo(16.5f, 12.0f)
                            path.curveToRelative(0.0f, -1.77f, -1.02f, -3.29f, -2.5f, -4.03f)
                            path.verticalLineToRelative(8.05f)
                            path.curveToRelative(1.48f, -0.73f, 2.5f, -2.25f, 2.5f, -4.02f)
                            path.close()
                            path.moveTo(14.0f, 3.23f)
                            path.verticalLineToRelative(2.06f)
                            path.curveToRelative(2.89f, 0.86f, 5.0f, 3.54f, 5.0f, 6.71f)
                            path.reflectiveCurveToRelative(-2.11f, 5.85f, -5.0f, 6.71f)
                            path.verticalLineToRelative(2.06f)
                            path.curveToRelative(4.01f, -0.91f, 7.0f, -4.49f, 7.0f, -8.77f)
                            path.reflectiveCurveToRelative(-2.99f, -7.86f, -7.0f, -8.77f)
                            path.close()
                            builder.addPath(path.nodes, fillType, fill = brush)
                            _speaker = builder.build()
                            VolumeUpIcons.VolumeUp = _speaker
                        }
                    } else {
                        _speaker = PhoneInTalkIcons.PhoneInTalk
                        // Miss on the PhoneInTalk cache: built once and stored below, independent
                        // of the VolumeUp cache.
                        if (_speaker == null) {
                            val builder = ImageVector.Builder("Filled.PhoneInTalk", 24.0f.dp, 24.0f.dp, 24.0f, 24.0f, autoMirror = false)
                            val fillType = DefaultFillType
                            val brush = SolidColor(Color.Black)
                            val path = PathBuilder()
                            path.moveTo(20.0f, 15.5f)
                            path.curveToRelative(-1.25f, 0.0f, -2.45f, -0.2f, -3.57f, -0.57f)
                            path.curveToRelative(-0.35f, -0.11f, -0.74f, -0.03f, -1.02f, 0.24f)
                            path.lineToRelative(-2.2f, 2.2f)
                            path.curveToRelative(-2.83f, -1.44f, -5.15f, -3.75f, -6.59f, -6.59f)
                            path.lineToRelative(2.2f, -2.21f)
                            path.curveToRelative(0.28f, -0.26f, 0.36f, -0.65f, 0.25f, -1.0f)
                            path.curveTo(8.7f, 6.45f, 8.5f, 5.25f, 8.5f, 4.0f)
                            path.curveToRelative(0.0f, -0.55f, -0.45f, -1.0f, -1.0f, -1.0f)
                            path.lineTo(4.0f, 3.0f)
                            path.curveToRelative(-0.55f, 0.0f, -1.0f, 0.45f, -1.0f, 1.0f)
                            path.curveToRelative(0.0f, 9.39f, 7.61f, 17.0f, 17.0f, 17.0f)
                            path.curveToRelative(0.55f, 0.0f, 1.0f, -0.45f, 1.0f, -1.0f)
                            path.verticalLineToRelative(-3.5f)
                            path.curveToRelative(0.0f, -0.55f, -0.45f, -1.0f, -1.0f, -1.0f)
                            path.close()
                            path.moveTo(19.0f, 12.0f)
                            path.horizontalLineToRelative(2.0f)
                            path.curveToRelative(0.0f, -4.97f, -4.03f, -9.0f, -9.0f, -9.0f)
                            path.verticalLineToRelative(2.0f)
                            path.curveToRelative(3.87f, 0.0f, 7.0f, 3.13f, 7.0f, 7.0f)
                            path.close()
                            path.moveTo(15.0f, 12.0f)
                            path.horizontalLineToRelative(2.0f)
                            path.curveToRelative(0.0f, -2.76f, -2.24f, -5.0f, -5.0f, -5.0f)
                            path.verticalLineToRelative(2.0f)
                            path.curveToRelative(1.66f, 0.0f, 3.0f, 1.34f, 3.0f, 3.0f)
                            path.close()
                            builder.addPath(path.nodes, fillType, fill = brush)
                            _speaker = builder.build()
                            PhoneInTalkIcons.PhoneInTalk = _speaker
                        }
                    }
                    // Non-null for the same reason as the microphone icon; the label Text carries
                    // the meaning, so no content description is set.
                    Icon(_speaker!!, null)

                    // speaker is read again for the label, keeping it matched to the icon chosen
                    // above.
                    val _spkTxt: String = if ((state.value as CallUi).speaker) {
                        LocalizedText.pick("Speaker", "Zvočnik")
                    } else {
                        LocalizedText.pick("Earpiece", "Slušalka")
                    }
                    Text(_spkTxt)
                }
                return
            }
            2 -> {
                // Here scope is the inner text-field composable handed to a decoration box, not a
                // RowScope; any other type throws ClassCastException.
                val inner = scope as @Composable () -> Unit
                run {
                    val taskPattern = TASK_PATTERN
                    // The placeholder shows only while the String is empty: "" draws the hint and
                    // then the field, while "a" draws the field alone.
                    if ((state.value as String).isEmpty()) {
                        // The hint comes from string resources and is drawn in the theme's
                        // onSurfaceVariant color.
                        Text(stringResource(R.string.call_send_txn_to_wallet), color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    // inner is called on every recomposition, empty or not; without it the field
                    // would show no editable text.
                    inner()
                }
                return
            }
            3 -> {
                val rs = scope as RowScope
                run {
                    val _sw = if ((state.value as Boolean)) "Hide same-Wi\u2011Fi IP option" else "Same Wi\u2011Fi only (optional IP)"
                    Text(_sw)
                }
                return
            }
            4 -> {
                val rs = scope as RowScope
                run {
                    // true gives "Saving…", false "Save profile"; both are fixed literals, not
                    // passed through LocalizedText.
                    val _sv = if ((state.value as Boolean)) "Saving…" else "Save profile"
                    Text(_sv)
                }
                return
            }
            5 -> {
                val rs = scope as RowScope
                run {
                    // The picked word and versionName are joined by a single space.
                    val _dl = LocalizedText.pick("Download", "Prenesi") + " " + (state.value as AppUpdateInfo).versionName
                    Text(_dl)
                }
                return
            }
            6 -> {
                val buttonScope = scope as RowScope
                run {
                    // true picks the sending pair, false the send-comment pair.
                    val _sendLabel: String = if ((state.value as Boolean)) {
                        LocalizedText.pick("Sending…", "Pošiljanje…")
                    } else {
                        LocalizedText.pick("Send comment", "Pošlji komentar")
                    }
                    Text(_sendLabel)
                }
                return
            }
            7 -> {
                val buttonScope = scope as RowScope
                run {
                    // true picks the Copied pair, false the Copy pair; nothing here resets the
                    // flag, so the label stays Copied until stateHolder is written again.
                    val _copyLabel: String = if ((state.value as Boolean)) {
                        LocalizedText.pick("Copied", "Kopirano")
                    } else {
                        LocalizedText.pick("Copy", "Kopiraj")
                    }
                    Text(_copyLabel)
                }
                return
            }
            else -> {
                val bs = scope as RowScope
                run {
                    // Reached for caseIndex 8 and above or any negative value; true shows a
                    // literal three-dot string instead of the activate label.
                    val _s = if ((state.value as Boolean)) "..." else LocalizedText.pick("Activate", "Aktiviraj")
                    Text(_s)
                }
                return
            }
        }
    }
}
