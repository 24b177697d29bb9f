/*
 * Lets callers read the stream's internal byte array without copying it.
 */
package app.stream

import java.io.ByteArrayOutputStream

class BufferExposingOutputStream(size: Int) : ByteArrayOutputStream(size) {
    /**
     * The array may be longer than size(). Only the first size() bytes hold written data.
     */
    fun getBuffer(): ByteArray {
        return buf
    }
}
