/*
 * Renders one of 29 fixed pieces of button or card content, chosen by the index given at
 * construction, as a reusable composable lambda. The companion holds one shared instance per index
 * from 0 to 28, so callers pass a prebuilt object instead of building a new lambda. Each call
 * first applies the skip check on the changed bits, then emits the content for its index. Most
 * branches pass an English and a Slovenian label to LocalizedText.pick. Two branches read string
 * resources, one emits a padded notice and one emits a spacer.
 */
package app.contacts.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.chat.ui.LocalizedText
import si.privarex.securechat.R

/**
 * The index never changes after construction and alone decides what is emitted. Only 0 to 27 have
 * their own branch, and any other value, including 28 and negatives, takes the else branch.
 */
class ActionButtonContent(@JvmField val index: Int) :
  (Any?, Composer, Int) -> Unit {
    /**
     * The scope argument is never read, so one instance works under any receiver.
     */
    override fun invoke(scope: Any?, composer: Composer, changed: Int) {
        // Nothing changed since the last composition: skip the content
        if ((changed and 17) == 16 && composer.skipping) {
            // For example, changed = 16 gives 16 and 17 = 16, so the content is skipped only while
            // the composer also reports skipping. Changed = 17 gives 17, so the content is always
            // emitted.
            composer.skipToGroupEnd()
            return
        }
        // Several indices emit the same label, such as Cancel at 6, 7, 14, 16 and else, so indices
        // are not unique per text.
        when (index) {
      0 -> composer.emit { Text(LocalizedText.pick("Save", "Shrani")) }
      // Unlike the pick branches, indices 1 and 2 take their text from app string resources, so
      // they follow resource lookup.
      1 -> composer.emit { Text(stringResource(R.string.cancel)) }
      2 -> composer.emit { Text(stringResource(R.string.create)) }
      3 -> composer.emit { Text(LocalizedText.pick("I understand", "Razumem")) }
      4 -> composer.emit { Text(LocalizedText.pick("Done", "Končano")) }
      5 -> composer.emit { Text(LocalizedText.pick("Create", "Ustvari")) }
      6 -> composer.emit { Text(LocalizedText.pick("Cancel", "Prekliči")) }
      7 -> composer.emit { Text(LocalizedText.pick("Cancel", "Prekliči")) }
      8 -> composer.emit { Text(LocalizedText.pick("Accept", "Sprejmi")) }
      9 -> composer.emit { Text(LocalizedText.pick("Decline", "Zavrni")) }
      10 -> composer.emit { Text(LocalizedText.pick("Accept", "Sprejmi")) }
      11 -> composer.emit { Text(LocalizedText.pick("OK", "V redu")) }
      12 -> composer.emit { Text(LocalizedText.pick("Decline", "Zavrni")) }
      13 -> composer.emit { Text(LocalizedText.pick("Save", "Shrani")) }
      14 -> composer.emit { Text(LocalizedText.pick("Cancel", "Prekliči")) }
      15 -> composer.emit { Text(LocalizedText.pick("Delete", "Izbriši")) }
      16 -> composer.emit { Text(LocalizedText.pick("Cancel", "Prekliči")) }
      17 -> composer.emit { Text(LocalizedText.pick("OK", "V redu")) }
      18 -> {
        composer.emit {
          val style = MaterialTheme.typography.bodyMedium
          val color = Color.White
          // The arguments are positional as text, modifier and color, with style passed by name.
          // The text is a fixed English string and is not passed through pick.
          Text(
            "No license – activate username + key in Settings to use IP / TURN messaging.",
            Modifier.padding(12.dp),
            color,
            style = style,
          )
        }
      }
      19 -> composer.emit { Text(LocalizedText.pick("Add contact by User ID", "Dodaj stik z ID-jem")) }
      20 -> composer.emit { Text(LocalizedText.pick("Create group", "Ustvari skupino")) }
      21 -> composer.emit { Text(LocalizedText.pick("Close", "Zapri")) }
      22 -> composer.emit { Text(LocalizedText.pick("Update", "Posodobi")) }
      23 -> composer.emit { Text(LocalizedText.pick("Hide", "Skrij")) }
      // This is the only branch that emits no text, only 120 dp of vertical space.
      24 -> composer.emit { Spacer(Modifier.height(120.dp)) }
      25 -> composer.emit { Text(LocalizedText.pick("Delete", "Izbriši")) }
      26 -> composer.emit { Text(LocalizedText.pick("Accept", "Sprejmi")) }
      27 -> composer.emit { Text(LocalizedText.pick("Decline", "Zavrni")) }
      else -> composer.emit { Text(LocalizedText.pick("Cancel", "Prekliči")) }
    }
    }
    /**
     * Labels that repeat get distinct instances, so callers pick by name rather than by content.
     */
    companion object {
      @JvmField val save = ActionButtonContent(0)
      @JvmField val resourceLabelOne = ActionButtonContent(1)
      @JvmField val resourceLabelTwo = ActionButtonContent(2)
      @JvmField val understand = ActionButtonContent(3)
      @JvmField val done = ActionButtonContent(4)
      @JvmField val create = ActionButtonContent(5)
      @JvmField val cancelFirst = ActionButtonContent(6)
      @JvmField val cancelSecond = ActionButtonContent(7)
      @JvmField val accept = ActionButtonContent(8)
      @JvmField val decline = ActionButtonContent(9)
      @JvmField val acceptSecond = ActionButtonContent(10)
      @JvmField val ok = ActionButtonContent(11)
      @JvmField val declineSecond = ActionButtonContent(12)
      @JvmField val saveSecond = ActionButtonContent(13)
      @JvmField val cancelThird = ActionButtonContent(14)
      @JvmField val delete = ActionButtonContent(15)
      @JvmField val cancelFourth = ActionButtonContent(16)
      @JvmField val okSecond = ActionButtonContent(17)
      @JvmField val noLicenseCard = ActionButtonContent(18)
      @JvmField val addContact = ActionButtonContent(19)
      @JvmField val createGroup = ActionButtonContent(20)
      @JvmField val close = ActionButtonContent(21)
      @JvmField val update = ActionButtonContent(22)
      @JvmField val hide = ActionButtonContent(23)
      @JvmField val itemSpacer = ActionButtonContent(24)
      @JvmField val deleteSecond = ActionButtonContent(25)
      @JvmField val acceptThird = ActionButtonContent(26)
      @JvmField val declineThird = ActionButtonContent(27)
      /**
       * Index 28 has no branch of its own and renders through the else case as Cancel.
       */
      @JvmField val cancelFifth = ActionButtonContent(28)
    }

}
