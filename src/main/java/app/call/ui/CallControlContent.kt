package app.call.ui

import app.call.CallUi
import app.chat.ui.LocalizedText
import app.chat.ui.StringResources
import app.chat.ui2.TASK_PATTERN
import app.functions.Function2
import app.functions.TernaryFunction
import app.ui.components.IconButton
import app.ui.components.LocalSpacing
import app.ui.components.SpacingTokens
import app.ui.components.TextComposables
import app.ui.graphics.PathBuilder
import app.ui.layout.ButtonScope
import app.ui.material.ButtonDefaults
import app.ui.material.SolidBrush
import app.ui.pairing.MicIcons
import app.ui.pairing.MicOffIcons
import app.ui.pairing.PhoneInTalkIcons
import app.ui.pairing.VolumeUpIcons
import app.ui.runtime.Composer
import app.ui.runtime.MutableState
import app.ui.runtime.ObservableState
import app.ui.vector.IconDefaults
import app.ui.vector.ImageVector
import app.ui.vector.ImageVectorBuilder
import app.update.AppUpdateInfo

/**
 * One class serves several button contents. caseIndex picks the branch and fixes the type
 * stateHolder must hold: CallUi for 0 and 1, String for 2, AppUpdateInfo for 5, Boolean for every
 * other index. A mismatched value throws ClassCastException on its first read.
 */
class CallControlContent(
    @JvmField val stateHolder: MutableState<Any?>,
    @JvmField val caseIndex: Int,
) : TernaryFunction {

    /**
     * Every branch returns Unit. Any index outside 0 to 7, negative ones included, falls through
     * to the last branch.
     */
    override fun applyTriple(scope: Any?, composer: Any?, changed: Any?): Any? {
        val state: ObservableState<Any?> = stateHolder
        when (caseIndex) {
            0 -> {
                val buttonScope = scope as ButtonScope
                val appComposer = composer as Composer
                // The body is skipped only when changed masked with 0x11 is exactly 16 and the
                // composer reports skipping. A value of 16 can skip, while 17 or 0 always run the
                // body. Branch 1 and branches 3 onward use the same test.
                if ((changed as Number).toInt() and 0x11 != 16 || !appComposer.isSkipping()) {

                    // Icons are built on first use and cached.
                    var _microphone: ImageVector?
                    if ((state.value as CallUi).muted) {
                        _microphone = MicOffIcons.MicOff
                        if (_microphone == null) {
                            // Every coordinate below stays inside the 24 by 24 box passed here.
                            val builder = ImageVectorBuilder("Filled.MicOff", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                            val fillType = IconDefaults.defaultFillType
                            val brush = SolidBrush(ButtonDefaults.defaultColor)
                            val path = PathBuilder(1)
                            path.moveTo(19.0f, 11.0f)
                            // Relative moves add to the current point, so from (19, 11) this ends
                            // at (17.3, 11).
                            path.horizontalLineToRelative(-1.7f)
                            path.curveToRelative(0.0f, 0.74f, -0.16f, 1.43f, -0.43f, 2.05f)
                            path.lineToRelative(1.23f, 1.23f)
                            path.curveToRelative(0.56f, -0.98f, 0.9f, -2.09f, 0.9f, -3.28f)
                            path.close()
                            path.moveTo(14.98f, 11.17f)
                            path.curveToRelative(0.0f, -0.06f, 0.02f, -0.11f, 0.02f, -0.17f)
                            path.lineTo(15.0f, 5.0f)
                            path.curveToRelative(0.0f, -1.66f, -1.34f, -3.0f, -3.0f, -3.0f)
                            path.reflectiveCurveTo(9.0f, 3.34f, 9.0f, 5.0f)
                            path.verticalLineToRelative(0.18f)
                            path.lineToRelative(5.98f, 5.99f)
                            path.close()
                            // This subpath draws the slash, a band from the (3, 4.27)–(4.27, 3)
                            // corner to the (19.73, 21)–(21, 19.73) corner, together with the
                            // lower part of the microphone.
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
                            ImageVectorBuilder.addPath(builder, path.nodes, brush)
                            _microphone = builder.build()
                            // The icon is stored only after build() returns, so the cache never
                            // holds a partly built icon.
                            MicOffIcons.MicOff = _microphone
                        }
                    } else {
                        _microphone = MicIcons.Mic
                        if (_microphone == null) {
                            val builder = ImageVectorBuilder("Filled.Mic", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                            val fillType = IconDefaults.defaultFillType
                            val brush = SolidBrush(ButtonDefaults.defaultColor)
                            val path = PathBuilder(1)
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
                            ImageVectorBuilder.addPath(builder, path.nodes, brush)
                            _microphone = builder.build()
                            MicIcons.Mic = _microphone
                        }
                    }
                    IconButton(_microphone, null, null, 0L, appComposer, 48, 12)

                    // The label follows the same muted flag as the icon and names the action:
                    // muted shows the unmute text.
                    val _btTxt: String = if ((state.value as CallUi).muted) {
                        LocalizedText("Unmute", "Vklopi mikrofon")
                    } else {
                        LocalizedText("Mute", "Utišaj")
                    }
                    TextComposables.text(_btTxt, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, appComposer, 0, 0, 131070)
                } else {
                    appComposer.skipToGroupEnd()
                }
                return Unit
            }
            1 -> {
                val buttonScope = scope as ButtonScope
                val appComposer = composer as Composer
                if ((changed as Number).toInt() and 0x11 != 16 || !appComposer.isSkipping()) {

                    var _speaker: ImageVector?
                    if ((state.value as CallUi).speaker) {
                        _speaker = VolumeUpIcons.VolumeUp
                        if (_speaker == null) {
                            val builder = ImageVectorBuilder("Filled.VolumeUp", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                            val fillType = IconDefaults.defaultFillType
                            val brush = SolidBrush(ButtonDefaults.defaultColor)
                            val path = PathBuilder(1)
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
                            // The reflective curve mirrors the previous curve's second control
                            // point, so the outer arc is symmetric about y = 12: it runs from (14,
                            // 5.29) through (19, 12) to (14, 18.71).
                            path.reflectiveCurveToRelative(-2.11f, 5.85f, -5.0f, 6.71f)
                            path.verticalLineToRelative(2.06f)
                            path.curveToRelative(4.01f, -0.91f, 7.0f, -4.49f, 7.0f, -8.77f)
                            path.reflectiveCurveToRelative(-2.99f, -7.86f, -7.0f, -8.77f)
                            path.close()
                            ImageVectorBuilder.addPath(builder, path.nodes, brush)
                            _speaker = builder.build()
                            VolumeUpIcons.VolumeUp = _speaker
                        }
                    } else {
                        _speaker = PhoneInTalkIcons.PhoneInTalk
                        if (_speaker == null) {
                            val builder = ImageVectorBuilder("Filled.PhoneInTalk", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                            val fillType = IconDefaults.defaultFillType
                            val brush = SolidBrush(ButtonDefaults.defaultColor)
                            val path = PathBuilder(1)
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
                            ImageVectorBuilder.addPath(builder, path.nodes, brush)
                            _speaker = builder.build()
                            PhoneInTalkIcons.PhoneInTalk = _speaker
                        }
                    }
                    IconButton(_speaker, null, null, 0L, appComposer, 48, 12)

                    // Unlike the mute label, this one names the current output: speaker on reads
                    // "Speaker" and off reads "Earpiece".
                    val _spkTxt: String = if ((state.value as CallUi).speaker) {
                        LocalizedText("Speaker", "Zvočnik")
                    } else {
                        LocalizedText("Earpiece", "Slušalka")
                    }
                    TextComposables.text(_spkTxt, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, appComposer, 0, 0, 131070)
                } else {
                    appComposer.skipToGroupEnd()
                }
                return Unit
            }
            2 -> {
                val inner = scope as Function2<Composer, Int, Unit>
                val appComposer = composer as Composer
                val modBits: Int = (changed as Number).toInt()
                var supplied: Int = modBits
                // Record whether the inner content changed, unless the caller already did.
                if (supplied and 6 == 0) {
                    supplied = supplied or if (appComposer.changed(inner)) 4 else 2
                }
                // Mask 19 keeps bits 0, 1 and 4. For example, changed 16 with inner unchanged
                // gives 18, and 18 and 19 is 18, so the body is skipped when the composer is
                // skipping. Inner changed gives 20, and 20 and 19 is 16, so the body runs.
                if (supplied and 19 != 18 || !appComposer.isSkipping()) {
                    // The group wraps the optional hint, so start and end stay paired whether or
                    // not the hint is emitted.
                    appComposer.startGroup(2004835966)
                    val taskPattern = TASK_PATTERN
                    // The hint is emitted only while the text is empty, and always before inner's
                    // content.
                    if ((state.value as String).isEmpty()) {
                        TextComposables.text(StringResources.get(R.string.call_send_txn_to_wallet, appComposer), null, (appComposer.consume(LocalSpacing.INSTANCE) as SpacingTokens).hintTextColor, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, appComposer, 0, 0, 131066)
                    }
                    appComposer.endGroup(false)
                    // Only bits 1 to 3 are passed on, so 18 hands inner 2 and 20 hands it 4.
                    inner(appComposer, 0xE and supplied)
                } else {
                    appComposer.skipToGroupEnd()
                }
                return Unit
            }
            3 -> {
                val rs = scope as ButtonScope
                val appComposer = composer as Composer
                if ((changed as Number).toInt() and 0x11 != 16 || !appComposer.isSkipping()) {
                    val _sw = if ((state.value as Boolean)) "Hide same-Wi\u2011Fi IP option" else "Same Wi\u2011Fi only (optional IP)"
                    TextComposables.text(_sw, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, appComposer, 0, 0, 131070)
                } else {
                    appComposer.skipToGroupEnd()
                }
                return Unit
            }
            4 -> {
                val rs = scope as ButtonScope
                val appComposer = composer as Composer
                if ((changed as Number).toInt() and 0x11 != 16 || !appComposer.isSkipping()) {
                    // The label reads "Saving…" while the flag is true.
                    val _sv = if ((state.value as Boolean)) "Saving…" else "Save profile"
                    TextComposables.text(_sv, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, appComposer, 0, 0, 131070)
                } else {
                    appComposer.skipToGroupEnd()
                }
                return Unit
            }
            5 -> {
                val rs = scope as ButtonScope
                val appComposer = composer as Composer
                if ((changed as Number).toInt() and 0x11 != 16 || !appComposer.isSkipping()) {
                    // The text is the localized word, a space, then versionName exactly as given.
                    // For example, versionName "2.1" gives "Download 2.1" in English.
                    val _dl = LocalizedText("Download", "Prenesi") + " " + (state.value as AppUpdateInfo).versionName
                    TextComposables.text(_dl, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, appComposer, 0, 0, 131070)
                } else {
                    appComposer.skipToGroupEnd()
                }
                return Unit
            }
            6 -> {
                val buttonScope = scope as ButtonScope
                val appComposer = composer as Composer
                if ((changed as Number).toInt() and 0x11 != 16 || !appComposer.isSkipping()) {
                    val _sendLabel: String = if ((state.value as Boolean)) {
                        LocalizedText("Sending…", "Pošiljanje…")
                    } else {
                        LocalizedText("Send comment", "Pošlji komentar")
                    }
                    TextComposables.text(_sendLabel, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, appComposer, 0, 0, 131070)
                } else {
                    appComposer.skipToGroupEnd()
                }
                return Unit
            }
            7 -> {
                val buttonScope = scope as ButtonScope
                val appComposer = composer as Composer
                if ((changed as Number).toInt() and 0x11 != 16 || !appComposer.isSkipping()) {
                    val _copyLabel: String = if ((state.value as Boolean)) {
                        LocalizedText("Copied", "Kopirano")
                    } else {
                        LocalizedText("Copy", "Kopiraj")
                    }
                    TextComposables.text(_copyLabel, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, appComposer, 0, 0, 131070)
                } else {
                    appComposer.skipToGroupEnd()
                }
                return Unit
            }
            else -> {
                val bs = scope as ButtonScope
                val appComposer = composer as Composer
                if ((changed as Number).toInt() and 0x11 != 16 || !appComposer.isSkipping()) {
                    // While the flag is true the label is a literal "...", which is not localized.
                    val _s = if ((state.value as Boolean)) "..." else LocalizedText("Activate", "Aktiviraj")
                    TextComposables.text(_s, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, appComposer, 0, 0, 131070)
                } else {
                    appComposer.skipToGroupEnd()
                }
                return Unit
            }
        }
    }
}
