package app.call.ui

import androidx.lifecycle.Y_2
import app.call.CallController

/**
 * Exposes the given controller as a public field for callers.
 */
class CallViewModel(@JvmField val calls: CallController) : Y_2()
