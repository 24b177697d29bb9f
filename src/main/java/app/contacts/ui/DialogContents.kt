/*
 * Maps a fixed integer index to one piece of Compose UI content, so a single class can serve as
 * many content lambdas. Each companion instance fixes an index from 0 to 29. When Compose invokes
 * an instance with a composer and change flags, invoke either skips the group or emits the Text,
 * Icon or Row chosen by that index. Most texts come from LocalizedText.pick with two given
 * strings, and a few come from string resources. The two hand-built vector icons are kept in
 * companion fields, so all instances share one lazily built copy of each.
 */
package app.contacts.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GroupAdd
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.DefaultFillType
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.chat.ui.LocalizedText
import si.privarex.securechat.R

/**
 * Shared composable content lambdas; [index] selects which content is emitted.
 */
class DialogContents(val index: Int) : Function2<Composer, Int, Unit> {
  /**
   * Called by Compose with the active composer and its change bits; it returns nothing and acts
   * only through composer. Example: changed = 6 gives 6 and 3 = 2, so the group is skipped when
   * skipping is true; changed = 7 gives 3, and the content is emitted again.
   */
  override fun invoke(composer: Composer, changed: Int) {
      // Nothing changed and the composer may skip: jump to the end of the group.
      if ((changed and 3) == 2 && composer.skipping) {
          composer.skipToGroupEnd()
          return
      }
      // The index is fixed at construction, so an instance emits the same content on every call.
      // Indices 0 to 28 have their own branches; 29 and any other value, including negatives, fall
      // to else and emit the audio call text.
      when (index) {
          // Unlike the pick-based branches, this title is looked up from the app's string
          // resources when it is composed.
          0 -> composer.emit { Text(stringResource(R.string.battery_optimization_title)) }
          // This notice and the one at index 3 are fixed strings passed straight to Text, so they
          // do not go through LocalizedText.pick.
          1 -> composer.emit { Text("Allow unrestricted battery so messages can arrive when the app is in the background.\n\nSamsung and other phones otherwise put the app to sleep.") }
          // LocalizedText.pick receives two fixed strings, and its result is what Text shows; the
          // branches below follow the same pattern with their own pairs.
          2 -> composer.emit { Text(LocalizedText.pick("Device security", "Varnost naprave")) }
          3 -> composer.emit { Text("This device cannot use a hardware security key (Android Keystore ECDH is not available).\n\nMessages are still encrypted, but the identity key is stored in the app. You are responsible for keeping this tablet or phone physically secure: lock screen, no unknown apps, and do not leave it unattended.") }
          4 -> composer.emit { Text(LocalizedText.pick("Hidden chats", "Skriti pogovori")) }
          5 -> composer.emit { Text(LocalizedText.pick("New group", "Nova skupina")) }
          6 -> composer.emit { Text(LocalizedText.pick("Group name", "Ime skupine")) }
          7 -> composer.emit { Text(LocalizedText.pick("Group invite", "Povabilo v skupino")) }
          8 -> composer.emit { Text(LocalizedText.pick("Rename contact", "Preimenuj stik")) }
          9 -> composer.emit { Text(LocalizedText.pick("Rename group", "Preimenuj skupino")) }
          // Same pair as index 6, so GroupNameTitle and GroupNameLabel render identical text, yet
          // each branch can be changed without touching the other.
          10 -> composer.emit { Text(LocalizedText.pick("Group name", "Ime skupine")) }
          11 -> composer.emit { Text(LocalizedText.pick("Delete group", "Izbri\u0161i skupino")) }
          // Emits a layout node by hand. The steps must keep this order: start the node, create or
          // reuse it, set policy, locals, hash and modifier, then close it with p(true).
          // A row: a 28-unit icon, then an 8-unit spacer, then the resource text.
          12 -> composer.emit {
              Row(verticalAlignment = Alignment.CenterVertically) {
                  // A null content description leaves the logo without its own accessibility
                  // label; the app name text beside it still carries one.
                  Image(painterResource(R.drawable.app_logo), null, Modifier.size(28.dp))
                  Spacer(Modifier.width(8.dp))
                  Text(stringResource(R.string.app_name))
              }
          }
          // The settings icon is built here rather than taken from Icons.Filled. The path is
          // assembled only when settingsIcon is still null; after that the cached vector is
          // reused.
          13 -> {
              var icon = settingsIcon
              if (icon == null) {
                  // Both the default size and the viewport are 24, so one path unit maps to one
                  // dp.
                  val builder = ImageVector.Builder("Filled.Settings", 24.0.dp, 24.0.dp, 24.0f, 24.0f)
                  val fillType = DefaultFillType
                  val brush = SolidColor(Color.Black)
                  val path = PathBuilder()
                  path.moveTo(19.14f, 12.94f)
                  path.curveToRelative(0.04f, -0.3f, 0.06f, -0.61f, 0.06f, -0.94f)
                  path.curveToRelative(0.0f, -0.32f, -0.02f, -0.64f, -0.07f, -0.94f)
                  path.lineToRelative(2.03f, -1.58f)
                  path.curveToRelative(0.18f, -0.14f, 0.23f, -0.41f, 0.12f, -0.61f)
                  path.lineToRelative(-1.92f, -3.32f)
                  path.curveToRelative(-0.12f, -0.22f, -0.37f, -0.29f, -0.59f, -0.22f)
                  path.lineToRelative(-2.39f, 0.96f)
                  path.curveToRelative(-0.5f, -0.38f, -1.03f, -0.7f, -1.62f, -0.94f)
                  path.lineTo(14.4f, 2.81f)
                  path.curveToRelative(-0.04f, -0.24f, -0.24f, -0.41f, -0.48f, -0.41f)
                  path.horizontalLineToRelative(-3.84f)
                  path.curveToRelative(-0.24f, 0.0f, -0.43f, 0.17f, -0.47f, 0.41f)
                  path.lineTo(9.25f, 5.35f)
                  path.curveTo(8.66f, 5.59f, 8.12f, 5.92f, 7.63f, 6.29f)
                  path.lineTo(5.24f, 5.33f)
                  path.curveToRelative(-0.22f, -0.08f, -0.47f, 0.0f, -0.59f, 0.22f)
                  path.lineTo(2.74f, 8.87f)
                  path.curveTo(2.62f, 9.08f, 2.66f, 9.34f, 2.86f, 9.48f)
                  path.lineToRelative(2.03f, 1.58f)
                  path.curveTo(4.84f, 11.36f, 4.8f, 11.69f, 4.8f, 12.0f)
                  path.reflectiveCurveToRelative(0.02f, 0.64f, 0.07f, 0.94f)
                  path.lineToRelative(-2.03f, 1.58f)
                  path.curveToRelative(-0.18f, 0.14f, -0.23f, 0.41f, -0.12f, 0.61f)
                  path.lineToRelative(1.92f, 3.32f)
                  path.curveToRelative(0.12f, 0.22f, 0.37f, 0.29f, 0.59f, 0.22f)
                  path.lineToRelative(2.39f, -0.96f)
                  path.curveToRelative(0.5f, 0.38f, 1.03f, 0.7f, 1.62f, 0.94f)
                  path.lineToRelative(0.36f, 2.54f)
                  path.curveToRelative(0.05f, 0.24f, 0.24f, 0.41f, 0.48f, 0.41f)
                  path.horizontalLineToRelative(3.84f)
                  path.curveToRelative(0.24f, 0.0f, 0.44f, -0.17f, 0.47f, -0.41f)
                  path.lineToRelative(0.36f, -2.54f)
                  path.curveToRelative(0.59f, -0.24f, 1.13f, -0.56f, 1.62f, -0.94f)
                  path.lineToRelative(2.39f, 0.96f)
                  path.curveToRelative(0.22f, 0.08f, 0.47f, 0.0f, 0.59f, -0.22f)
                  path.lineToRelative(1.92f, -3.32f)
                  path.curveToRelative(0.12f, -0.22f, 0.07f, -0.47f, -0.12f, -0.61f)
                  path.lineTo(19.14f, 12.94f)
                  // close ends the first outline; the moveTo that follows starts a second,
                  // separate subpath in the same node list.
                  path.close()
                  path.moveTo(12.0f, 15.6f)
                  path.curveToRelative(-1.98f, 0.0f, -3.6f, -1.62f, -3.6f, -3.6f)
                  path.reflectiveCurveToRelative(1.62f, -3.6f, 3.6f, -3.6f)
                  path.reflectiveCurveToRelative(3.6f, 1.62f, 3.6f, 3.6f)
                  path.reflectiveCurveTo(13.98f, 15.6f, 12.0f, 15.6f)
                  path.close()
                  // Both subpaths go into a single path with one solid black fill; Icon applies
                  // its tint over this fill when it draws.
                  builder.addPath(path.nodes, fillType, fill = brush)
                  icon = builder.build()
                  // The vector is stored before the Icon is emitted, so every later pass through
                  // index 13, from any instance, skips the builder.
                  settingsIcon = icon
              }
              // The content description comes from a string resource, unlike the fixed English
              // descriptions of indices 14, 15, 19 and 23.
              composer.emit { Icon(icon, stringResource(R.string.settings)) }
          }
          14 -> composer.emit { Icon(Icons.Filled.GroupAdd, "New group") }
          // Same build-once pattern as index 13, with the result cached in addIcon.
          15 -> {
              var icon = addIcon
              if (icon == null) {
                  val builder = ImageVector.Builder("Filled.Add", 24.0.dp, 24.0.dp, 24.0f, 24.0f)
                  val fillType = DefaultFillType
                  val brush = SolidColor(Color.Black)
                  val path = PathBuilder()
                  // The path uses only horizontal and vertical segments, and close returns it to
                  // this start point.
                  path.moveTo(19.0f, 13.0f)
                  path.horizontalLineToRelative(-6.0f)
                  path.verticalLineToRelative(6.0f)
                  path.horizontalLineToRelative(-2.0f)
                  path.verticalLineToRelative(-6.0f)
                  path.horizontalLineTo(5.0f)
                  path.verticalLineToRelative(-2.0f)
                  path.horizontalLineToRelative(6.0f)
                  path.verticalLineTo(5.0f)
                  path.horizontalLineToRelative(2.0f)
                  path.verticalLineToRelative(6.0f)
                  path.horizontalLineToRelative(6.0f)
                  path.verticalLineToRelative(2.0f)
                  path.close()
                  builder.addPath(path.nodes, fillType, fill = brush)
                  icon = builder.build()
                  addIcon = icon
              }
              composer.emit { Icon(icon, "Add contact") }
          }
          16 -> composer.emit { Text(LocalizedText.pick("Display name", "Prikazno ime")) }
          17 -> composer.emit { Text(LocalizedText.pick("All messages", "Vsa sporo\u010dila")) }
          18 -> composer.emit { Text(LocalizedText.pick("Search contacts and groups", "I\u0161\u010di stike in skupine")) }
          19 -> composer.emit { Icon(Icons.Filled.MoreVert, "Group menu") }
          20 -> composer.emit { Text(LocalizedText.pick("Open", "Odpri")) }
          21 -> composer.emit { Text(LocalizedText.pick("Rename", "Preimenuj")) }
          22 -> composer.emit { Text(LocalizedText.pick("Delete", "Izbri\u0161i")) }
          23 -> composer.emit { Icon(Icons.Filled.MoreVert, "Contact menu") }
          24 -> composer.emit { Text(LocalizedText.pick("Open chat", "Odpri klepet")) }
          25 -> composer.emit { Text(LocalizedText.pick("User info", "Podatki o uporabniku")) }
          // Identical to index 25. UserInfoTitle and UserInfoTitleAlt remain separate instances,
          // so either branch can be edited alone.
          26 -> composer.emit { Text(LocalizedText.pick("User info", "Podatki o uporabniku")) }
          27 -> composer.emit { Text(LocalizedText.pick("Rename", "Preimenuj")) }
          28 -> composer.emit { Text(LocalizedText.pick("Change photo", "Zamenjaj sliko")) }
          else -> composer.emit { Text(LocalizedText.pick("Audio call", "Glasovni klic")) }
      }
  }
  companion object {
      // Built on first use, then reused (the icons of indices 13 and 15).
      private var settingsIcon: ImageVector? = null
      /**
       * Written only inside the index 15 branch.
       */
      private var addIcon: ImageVector? = null

      /**
       * Index 0 emits the battery optimization title from resources, whatever the field name
       * suggests.
       */
      @JvmField
      val ResourceTextScreen = DialogContents(0)

      @JvmField
      val BatteryNotice = DialogContents(1)

      @JvmField
      val DeviceSecurityTitle = DialogContents(2)

      @JvmField
      val HardwareKeyNotice = DialogContents(3)

      @JvmField
      val HiddenChatsTitle = DialogContents(4)

      @JvmField
      val NewGroupTitle = DialogContents(5)

      @JvmField
      val GroupNameTitle = DialogContents(6)

      @JvmField
      val GroupInviteTitle = DialogContents(7)

      @JvmField
      val RenameContactTitle = DialogContents(8)

      @JvmField
      val RenameGroupTitle = DialogContents(9)

      @JvmField
      val GroupNameLabel = DialogContents(10)

      @JvmField
      val DeleteGroupTitle = DialogContents(11)

      /**
       * Index 12 emits the logo row with the app name.
       */
      @JvmField
      val GroupSettingsScreen = DialogContents(12)

      /**
       * Index 13 emits the cached settings icon.
       */
      @JvmField
      val SettingsIconScreen = DialogContents(13)

      @JvmField
      val NewGroupIconScreen = DialogContents(14)

      @JvmField
      val AddContactIconScreen = DialogContents(15)

      @JvmField
      val DisplayNameTitle = DialogContents(16)

      @JvmField
      val AllMessagesTitle = DialogContents(17)

      @JvmField
      val SearchHintTitle = DialogContents(18)

      @JvmField
      val GroupMenuIconScreen = DialogContents(19)

      @JvmField
      val OpenTitle = DialogContents(20)

      @JvmField
      val RenameTitle = DialogContents(21)

      @JvmField
      val DeleteTitle = DialogContents(22)

      @JvmField
      val ContactMenuIconScreen = DialogContents(23)

      @JvmField
      val OpenChatTitle = DialogContents(24)

      @JvmField
      val UserInfoTitle = DialogContents(25)

      @JvmField
      val UserInfoTitleAlt = DialogContents(26)

      @JvmField
      val RenameTitleAlt = DialogContents(27)

      @JvmField
      val ChangePhotoTitle = DialogContents(28)

      /**
       * Index 29 has no branch of its own and is served by the else case.
       */
      @JvmField
      val AudioCallTitle = DialogContents(29)
  }
}
