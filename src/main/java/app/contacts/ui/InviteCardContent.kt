package app.contacts.ui

import androidx.compose.foundation.layout.FillElement
import app.banner.UpdateBannerContent
import app.cards.CardComposables
import app.cards.IconContent
import app.chat2.ChatListViewModel
import app.settings.TextContent
import app.update.AppUpdateInfo

/**
 * title, subtitle and icon are untyped. cardKind decides how they are cast, and a mismatch throws
 * ClassCastException.
 */
class InviteCardContent(
    val title: Any?,
    val subtitle: Any?,
    val icon: Any?,
    val cardKind: Int,
) : b5.f_2 {
    override fun b(o: Any?, o1: Any?, o2: Any?): Any? {
        val composer = o1 as t0.o_2
        val changed = (o2 as Number).toInt()
        when (cardKind) {
            0 -> {
                if ((changed and 0x11) == 16 && composer.C()) {
                    composer.Q()
                } else {
                    val containerColor = (composer.k(q0.Z_2.a) as q0.X_2).c
                    val fill: FillElement = androidx.compose.foundation.layout.c_2.a
                    // Kind 0 reads icon as the view model, title as the update and subtitle as the
                    // dismiss callback, matching the call in InviteListContent.
                    val viewModel = icon as ChatListViewModel
                    val update = title as AppUpdateInfo
                    val onDismiss = subtitle as b5.a_2
                    q0.N1_2.a(
                        fill, null, containerColor, 0L, 0.0F, 0.0F, null,
                        B0.h_2.b(-273922558, UpdateBannerContent(update, onDismiss, viewModel, 7), composer),
                        composer, 12582918, 122
                    )
                }
            }
            else -> {
                if ((changed and 0x11) == 16 && composer.C()) {
                    composer.Q()
                } else {
                    // Any other kind needs two Strings and an S0.f_2 image.
                    val headline = B0.h_2.b(1290581181, TextContent(title as String, 1), composer)
                    val supporting = B0.h_2.b(445110746, TextContent(subtitle as String, 2), composer)
                    val image = icon as S0.f_2
                    q0.J0_2.a(
                        headline, null, null, supporting,
                        B0.h_2.b(1594943033, IconContent(image, 0), composer),
                        CardComposables.trailingContent, null, 0.0F, 0.0F, composer, 224262, 454
                    )
                }
            }
        }
        return Unit
    }
}
