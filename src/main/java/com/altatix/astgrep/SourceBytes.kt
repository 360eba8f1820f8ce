/*
 * Wraps a UTF-8 byte buffer and maps between byte offsets and text: slicing, line and column
 * positions, a line's indentation, and splicing edits. Line starts are computed on the first
 * position call and reused. apply builds a new string and leaves the buffer unchanged, and it
 * requires edits sorted by start and non-overlapping.
 */
package com.altatix.astgrep

import java.io.ByteArrayOutputStream

internal class SourceBytes(private val bytes: ByteArray) {
    /**
     * Byte offsets where lines begin: 0, then the byte after every newline, so "ab\ncd" gives [0,
     * 3].
     */
    private val lineStarts: List<Int> by lazy {
        buildList {
            add(0)
            bytes.forEachIndexed { index, byte -> if (byte == NEWLINE) add(index + 1) }
        }
    }

    val size: Int get() = bytes.size
    fun slice(start: Int, end: Int): String = String(bytes, start, end - start, Charsets.UTF_8)

    // UTF-8 means that every scalar starts with a byte other than 10xxxxxx.
    fun isBoundary(index: Int): Boolean =
        index in 0..bytes.size && (index == bytes.size || bytes[index].toInt() and 0b1100_0000 != 0b1000_0000)

    fun position(byteOffset: Int): Position {
        require(isBoundary(byteOffset)) { "Expected a UTF-8 byte boundary" }
        val insertion = lineStarts.binarySearch(byteOffset)
        val line = if (insertion >= 0) insertion else -insertion - 2
        val lineStart = lineStarts[line]
        val prefix = slice(lineStart, byteOffset)
        // The column counts code points in the line prefix, and the next value is the same
        // distance in bytes.
        return Position(line, prefix.codePointCount(0, prefix.length), byteOffset - lineStart, byteOffset)
    }

    /**
     * Scans backward to the previous newline, and any non-space byte resets the count, so the
     * result is the leading spaces of the line holding offset; "\n  x y" with offset at its end
     * gives 2.
     */
    fun indentAt(offset: Int): Int {
        var spaces = 0
        var index = offset - 1
        val limit = (offset - INDENT_WINDOW).coerceAtLeast(0)
        while (index >= limit) {
            when (bytes[index]) {
                NEWLINE -> return spaces
                SPACE -> spaces++
                else -> spaces = 0
            }
            index--
        }
        // A scan that reaches neither a newline nor the file start within 512 bytes yields 0.
        return if (limit == 0) spaces else 0
    }

    /** Writes untouched bytes once and splices each validated replacement once. */
    fun apply(edits: List<Edit>): String {
        val output = ByteArrayOutputStream(bytes.size)
        var cursor = 0
        edits.forEach { edit ->
            require(
                edit.startByte >= cursor &&
                    edit.endByte >= edit.startByte &&
                    isBoundary(edit.startByte) &&
                    isBoundary(edit.endByte),
            ) { "Edits must be ordered, disjoint UTF-8 ranges" }
            // Copies the untouched gap between the previous edit and this one, then the
            // replacement; the check above rejects unordered or overlapping edits and ends inside
            // a multibyte character.
            output.write(bytes, cursor, edit.startByte - cursor)
            output.write(edit.replacement.toByteArray(Charsets.UTF_8))
            cursor = edit.endByte
        }
        // Copies the tail after the last edit, or the whole buffer when there are no edits.
        output.write(bytes, cursor, bytes.size - cursor)
        return output.toString(Charsets.UTF_8)
    }

    private companion object {
        const val SPACE = ' '.code.toByte()
        const val NEWLINE = '\n'.code.toByte()
        const val INDENT_WINDOW = 512
    }
}
