package app.contacts.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import app.chat.ui.LocalizedText

/**
 * The shared composable slots of the home screen under the names their callers use: button labels
 * (RowScope content) are the [ActionButtonContent] singletons, texts and icons without a scope the
 * [DialogContents] singletons; the few labels neither holds are written here.
 */
@Suppress("UNCHECKED_CAST")
object ComposableKeys {
    private fun row(content: ActionButtonContent) = content as @Composable RowScope.() -> Unit
    private fun plain(content: DialogContents) = content as @Composable () -> Unit

    // Group invite dialog: join / decline.
    @JvmField val joinContent = row(ActionButtonContent.accept)
    @JvmField val declineContent = row(ActionButtonContent.decline)

    // Invite dialog: accept, close, decline.
    @JvmField val inviteActionContent = row(ActionButtonContent.acceptSecond)
    @JvmField val dismissContent = row(ActionButtonContent.ok)
    @JvmField val inviteAlternateActionContent = row(ActionButtonContent.declineSecond)

    // Home prompts: battery prompt later, delete contact, identity notice.
    @JvmField val itemActionContent = row(ActionButtonContent.cancelFifth)
    @JvmField val itemAlternateActionContent = row(ActionButtonContent.delete)
    @JvmField val itemExtraActionContent = row(ActionButtonContent.understand)

    // Battery prompt: open the system setting; rename group: save.
    @JvmField val chatListButtonContent = row(ActionButtonContent.okSecond)
    @JvmField val inviteButtonContent = row(ActionButtonContent.saveSecond)

    // Update banner.
    @JvmField val updateButtonContent = row(ActionButtonContent.update)
    @JvmField val dismissUpdateButtonContent = row(ActionButtonContent.hide)

    // Dialog buttons of the chat screens.
    @JvmField val confirmLabel = row(ActionButtonContent.okSecond)
    @JvmField val dismissLabel = row(ActionButtonContent.cancelFirst)
    @JvmField val cancelLabel = row(ActionButtonContent.cancelSecond)
    @JvmField val closeLabel = row(ActionButtonContent.close)
    @JvmField val saveLabel = row(ActionButtonContent.save)
    @JvmField val doneLabel = row(ActionButtonContent.done)

    /** Room below the last row of the list. */
    @JvmField val listFooter = ActionButtonContent.itemSpacer as @Composable LazyItemScope.() -> Unit

    // Group menu: open, rename, delete; the menu button.
    @JvmField val menuLabelKey = plain(DialogContents.OpenTitle)
    @JvmField val muteKey = plain(DialogContents.RenameTitle)
    @JvmField val unpinKey = plain(DialogContents.DeleteTitle)
    @JvmField val menuIcon = plain(DialogContents.GroupMenuIconScreen)

    // Texts of the chat screens.
    @JvmField val title = plain(DialogContents.UserInfoTitleAlt)
    @JvmField val inputFieldLabel = plain(DialogContents.DisplayNameTitle)
    @JvmField val editFieldLabel = plain(DialogContents.GroupNameLabel)

    // Invite menu.
    @JvmField val acceptLabel: @Composable () -> Unit = { Text(LocalizedText.pick("Accept", "Sprejmi")) }
    @JvmField val declineLabel: @Composable () -> Unit = { Text(LocalizedText.pick("Decline", "Zavrni")) }
    @JvmField val noteLabel: @Composable () -> Unit = { Text(LocalizedText.pick("Open group", "Odpri skupino")) }
    @JvmField val removeLabel: @Composable () -> Unit = { Text(LocalizedText.pick("Remove", "Odstrani")) }
}
