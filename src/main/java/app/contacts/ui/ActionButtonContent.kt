package app.contacts.ui

import androidx.compose.foundation.layout.b_2
import androidx.compose.foundation.layout.c_2
import app.chat.ui.LocalizedText
import app.chat.ui.StringResources
import app.functions.TernaryFunction
import graphics.ColorPalette
import layout.SpacerComposables
import material.TextComposables
import material.Typography
import material.TypographyLocals
import runtime.Composer
import ui.Modifier

/**
 * Composable content for a button or card slot, chosen by index. One shared instance per index
 * lives in the companion, so the index fixes what is drawn.
 */
class ActionButtonContent(@JvmField val index: Int) :
  TernaryFunction<Any?, Composer, Int, Unit> {
    /**
     * Draws exactly one Text or one Spacer for the index, using the caller's composer. The scope
     * parameter is never read.
     */
    override fun applyTriple(scope: Any?, composer: Composer, changed: Int) {
        // Nothing changed since the last composition: skip the content
        if ((changed and 17) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // Any index outside 0..27, including 28 and negative values, falls to the else branch and
        // shows the Cancel label.
        when (index) {
      0 -> TextComposables.Text(LocalizedText.pick("Save", "Shrani"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
      // Indices 1 and 2 take their labels from string resources, not from a literal pair, so
      // translations come from the app resources.
      1 -> TextComposables.Text(StringResources.stringResource(R.string.cancel, composer), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
      2 -> TextComposables.Text(StringResources.stringResource(R.string.create, composer), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
      3 -> TextComposables.Text(LocalizedText.pick("I understand", "Razumem"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
      4 -> TextComposables.Text(LocalizedText.pick("Done", "Končano"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
      5 -> TextComposables.Text(LocalizedText.pick("Create", "Ustvari"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
      6 -> TextComposables.Text(LocalizedText.pick("Cancel", "Prekliči"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
      7 -> TextComposables.Text(LocalizedText.pick("Cancel", "Prekliči"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
      8 -> TextComposables.Text(LocalizedText.pick("Accept", "Sprejmi"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
      9 -> TextComposables.Text(LocalizedText.pick("Decline", "Zavrni"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
      10 -> TextComposables.Text(LocalizedText.pick("Accept", "Sprejmi"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
      11 -> TextComposables.Text(LocalizedText.pick("OK", "V redu"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
      12 -> TextComposables.Text(LocalizedText.pick("Decline", "Zavrni"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
      13 -> TextComposables.Text(LocalizedText.pick("Save", "Shrani"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
      14 -> TextComposables.Text(LocalizedText.pick("Cancel", "Prekliči"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
      15 -> TextComposables.Text(LocalizedText.pick("Delete", "Izbriši"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
      16 -> TextComposables.Text(LocalizedText.pick("Cancel", "Prekliči"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
      17 -> TextComposables.Text(LocalizedText.pick("OK", "V redu"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
      18 -> {
        // Only this branch styles its text: body typography read from the current composition,
        // plus the notice colour. The other Text branches pass null or zero and keep the defaults.
        val style = (composer.consume(TypographyLocals.LocalTypography) as Typography).bodyStyle
        val color = ColorPalette.noticeTextColor
        TextComposables.Text(
          "No license – activate username + key in Settings to use IP / TURN messaging.",
          b_2.h(Modifier.Companion, 12f),
          color, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
          style,
          composer, 438, 0, 65528,
        )
      }
      19 -> TextComposables.Text(LocalizedText.pick("Add contact by User ID", "Dodaj stik z ID-jem"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
      20 -> TextComposables.Text(LocalizedText.pick("Create group", "Ustvari skupino"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
      21 -> TextComposables.Text(LocalizedText.pick("Close", "Zapri"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
      22 -> TextComposables.Text(LocalizedText.pick("Update", "Posodobi"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
      23 -> TextComposables.Text(LocalizedText.pick("Hide", "Skrij"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
      // Renders empty space instead of a label, so callers get spacing from the same content type.
      24 -> SpacerComposables.Spacer(c_2.d(Modifier.Companion, 120f), composer)
      25 -> TextComposables.Text(LocalizedText.pick("Delete", "Izbriši"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
      26 -> TextComposables.Text(LocalizedText.pick("Accept", "Sprejmi"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
      27 -> TextComposables.Text(LocalizedText.pick("Decline", "Zavrni"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
      else -> TextComposables.Text(LocalizedText.pick("Cancel", "Prekliči"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
    }
    }
    /**
     * Several instances draw identical text, for example Cancel at 6, 7, 14, 16 and 28. Each name
     * stays tied to its number, so renumbering a constructor argument changes what every caller
     * shows. cancelFifth relies on the else branch.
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
      @JvmField val cancelFifth = ActionButtonContent(28)
    }

}
