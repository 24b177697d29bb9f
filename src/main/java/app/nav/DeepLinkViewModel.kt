package app.nav

import androidx.lifecycle.ViewModel
import app.chat3.DeepLinkStore
import app.update.UpdateChecker

/** 深度链接ViewModel */
class DeepLinkViewModel(
    val deepLinkStore: DeepLinkStore, // 深度链接存储
    appUpdateRepository: UpdateChecker // 更新检查仓库
) : ViewModel()
