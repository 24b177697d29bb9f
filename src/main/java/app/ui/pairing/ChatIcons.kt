package app.ui.pairing

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Search
import androidx.compose.ui.graphics.vector.ImageVector

// The material icons of the conversation's lambdas (app.chat.ui2.ChatContentLambda): the getters
// of the icons it names, and the caches of the ones whose builders it holds itself.

object SearchIcon {
    @JvmStatic fun get(): ImageVector = Icons.Filled.Search
}

object SendFileIcon {
    @JvmStatic fun get(): ImageVector = Icons.Filled.Image
}

object PhoneIcon {
    @JvmStatic fun get(): ImageVector = Icons.Filled.Phone
}

object BackIcon {
    @JvmStatic fun get(): ImageVector = Icons.AutoMirrored.Filled.ArrowBack
}

object VideoCallIcon {
    @JvmField var cached: ImageVector? = null
}

object CloseIcon {
    @JvmField var cached: ImageVector? = null
}

object DescriptionIcon {
    @JvmField var cached: ImageVector? = null
}

object CheckBoxIcon {
    @JvmField var cached: ImageVector? = null
}
