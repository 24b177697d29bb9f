package app.transport

/** Why a peer refused a message ([DeliveryNack]); the app sends no refusal yet. */
enum class NackReason
