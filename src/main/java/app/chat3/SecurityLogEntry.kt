/*
 * One log record: sequence ID, epoch-millisecond time, level, tag and message text.
 */
package app.chat3

data class SecurityLogEntry(
    val id: Long,
    val timeMs: Long,
    val level: String,
    val tag: String,
    val message: String,
)
