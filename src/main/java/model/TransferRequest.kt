package model

import payload.PayloadType

/** A text or file request of the Nearby panel; the message field shows while a TEXT request is active. */
data class TransferRequest(val isActive: Boolean, val payloadType: PayloadType)
