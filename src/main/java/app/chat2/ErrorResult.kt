/*
 * SyncStateBase outcome holding an error message; pairContact sets it when pairing fails.
 */
package app.chat2

data class ErrorResult(val message: String) : SyncStateBase() {
    override fun toString(): String = "Error(message=$message)"
}
