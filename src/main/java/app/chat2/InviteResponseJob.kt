/*
 * Emits the contact record looked up by the view model's contact id into the given collector, once
 * per call.
 */
package app.chat2

import kotlinx.coroutines.flow.FlowCollector

private class InviteResponseJob(
    private val owner: ChatViewModel,
) {
    suspend operator fun invoke(collector: FlowCollector<Any?>) {
        collector.emit(owner.contactRepository.dao.findById(owner.contactId))
    }
}
