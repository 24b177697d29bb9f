package app.chat2

import chat.model.Message

suspend fun ChatViewModel.updateMessage(message: Message, newText: String) {
    // The encoded bytes are computed but not passed on; the repository takes the text.
    newText.toByteArray(Charsets.UTF_8)
    messageRepository.insertPayload(message.id, newText)
    // Adding the pair overwrites this id's cached entry with the new text.
    decryptedMutable.value = decryptedMutable.value + (message.id to TextMessage(newText))
}
