/*
 * Serves two pairing callbacks from one function class, and the constructor used decides the
 * variant. Variant 0 takes barcode scan results, picks the raw text of the first QR code and hands
 * it to a DeferredActions task on the executor. Variant 1 submits a raw pairing payload string
 * through submitPairingJson and then turns the scanning flag off. Both variants return Unit.
 */
package app.pairing

import androidx.compose.runtime.MutableState
import app.chat2.PairingViewModel2
import app.tasks.DeferredActions
import app.ui.pairing.submitPairingJson
import com.google.mlkit.vision.barcode.common.Barcode
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

class DeviceListHandler : (Any?) -> Any {
    val variant: Int
    val first: Any?
    val second: Any?
    val state: MutableState<Any?>

    constructor(handled: AtomicBoolean, executor: Executor, state: MutableState<Any?>) {
        variant = 0
        first = handled
        second = executor
        this.state = state
    }

    constructor(viewModel: PairingViewModel2, state: MutableState<Any?>, scanning: MutableState<Any?>) {
        variant = 1
        first = viewModel
        this.state = state
        second = scanning
    }

    override fun invoke(value: Any?): Any {
        when (variant) {
            0 -> {
                val barcodes = value as List<Barcode>
                // Only the first QR code is taken, and only once.
                val raw = barcodes.firstOrNull { it.format == Barcode.FORMAT_QR_CODE }?.rawValue
                // compareAndSet lets only one caller hand off a payload while the flag stays true,
                // even if several result lists arrive concurrently; a list with no QR code leaves
                // the flag untouched.
                if (raw != null && (first as AtomicBoolean).compareAndSet(false, true)) {
                    (second as Executor).execute(DeferredActions(raw, 22, state))
                }
            }

            else -> {
                // Scanning is switched off after every payload, whatever submitPairingJson did
                // with it.
                val raw = value as String
                submitPairingJson(first as PairingViewModel2, state as MutableState<String?>, raw)
                (second as MutableState<Any?>).value = false
            }
        }
        return Unit
    }
}
