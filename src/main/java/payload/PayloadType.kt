package payload

/** What a Nearby transfer request asks for. */
enum class PayloadType { TEXT, FILE }
