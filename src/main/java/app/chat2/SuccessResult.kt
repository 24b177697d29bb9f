/*
 * Successful SyncStateBase outcome carrying the contact ID that pairContact saved.
 */
package app.chat2

data class SuccessResult(val contactId: String) : SyncStateBase() {
    override fun toString(): String = "Success(contactId=$contactId)"
}
