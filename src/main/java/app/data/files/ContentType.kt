package app.data.files

/** What a message carries; stored by name. */
enum class ContentType { TEXT, IMAGE, FILE }
