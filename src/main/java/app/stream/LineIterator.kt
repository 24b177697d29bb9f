package app.stream

import app.text.LineSource
import java.io.BufferedReader
import java.util.NoSuchElementException

/**
 * An Iterator over the lines read from a [BufferedReader].
 */
internal class LineIterator(inReader: LineSource) : Iterator<String> {

    /** The reader to read from. */
    private val reader: LineSource = inReader

    /** The current line. */
    private var nextLine: String? = null
    private var endReached = false

    /**
     * Reads ahead one line if none is buffered and the end has not been reached.
     */
    override operator fun hasNext(): Boolean {
        if (nextLine == null && !endReached) {
            nextLine = (this.reader.source as BufferedReader).readLine()
            if (nextLine == null) {
                endReached = true
            }
        }
        return nextLine != null
    }

    /**
     * Returns the next line that was read.
     *
     * @return the next line.
     * @throws NoSuchElementException if there is no line to return.
     */
    override fun next(): String {
        if (!hasNext()) {
            throw NoSuchElementException()
        }
        val answer: String = nextLine!!
        nextLine = null
        return answer
    }
}
