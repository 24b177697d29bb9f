package converters

import app.data.files.ContentType

/**
 * The database's type converters. A message's ContentType is stored as its constant's name; a
 * name that no constant has any more reads back as null.
 */
class TypeConverters(val kind: Int) {
    companion object {
        @JvmStatic
        fun fromContentType(value: ContentType?): String? = value?.name

        @JvmStatic
        fun toContentType(value: String?): ContentType? =
            if (value == null) null else ContentType.entries.firstOrNull { it.name == value }
    }
}
