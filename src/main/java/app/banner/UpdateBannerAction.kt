package app.banner

import app.chat2.ChatListViewModel

/** The update banner's dismiss on the chat list: the banner stays hidden for that version. */
class UpdateBannerAction(
    private val viewModel: ChatListViewModel,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        viewModel.appUpdateRepository.hideBanner()
    }
}
