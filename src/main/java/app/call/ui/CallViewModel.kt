/*
 * Wraps a CallController in a ViewModel, exposed as the field calls.
 */
package app.call.ui

import androidx.lifecycle.ViewModel
import app.call.CallController

class CallViewModel(@JvmField val calls: CallController) : ViewModel()
