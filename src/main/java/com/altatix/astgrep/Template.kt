/*
 * Fills a template with captured node text. The init block scans the source once for uppercase
 * references preceded by one to three dollar signs, recording each one's character range, name,
 * three-dollar flag and indentation at its byte offset. render copies literal text between
 * references, inserts each capture re-indented to the reference's column, then shifts the result
 * by the matched node's indentation.
 */
package com.altatix.astgrep

import com.altatix.sourceparser.SyntaxNode

/** Replaces metavariable references in a source template using the captures of a [NodeMatch]. */
public class Template(private val source: String) : Replacer {

    public val variables: Set<String>

    private val references: List<Reference>

    init {
        val found = mutableListOf<Reference>()
        var previous = 0
        var offset = 0
        val sourceBytes = SourceBytes(source.toByteArray(Charsets.UTF_8))
        referencePattern.findAll(source).forEach { match ->
            val before = source.substring(previous, match.range.first)
            // Regex ranges count chars but indentAt takes bytes, so offset sums UTF-8 sizes; e.g.
            // "é $A" puts the reference at byte 3 but char 2.
            offset += before.toByteArray(Charsets.UTF_8).size
            found += Reference(
                range = match.range,
                multiple = match.groupValues[1].length == 3,
                name = match.groupValues[2],
                indent = sourceBytes.indentAt(offset),
            )
            // References are ASCII only, so their length in chars is their length in bytes.
            offset += match.value.length
            previous = match.range.last + 1
        }
        references = found
        variables = references.map { it.name }.toSet()
    }

    override fun render(match: NodeMatch): String {
        val document = match.document
        return buildString {
            var cursor = 0
            references.forEach { reference ->
                append(source, cursor, reference.range.first)
                val node = if (reference.multiple) match.multiCaptures[reference.name]?.firstOrNull()
                else match.captures[reference.name]
                // A reference with no capture contributes nothing, but the cursor still skips past
                // it.
                if (node != null) {
                    val text = if (reference.multiple) match.captureMany(reference.name)!!
                    else document.text(node)
                    val current = document.bytes.indentAt(node.startByte)
                    // Shift by the reference's indent minus the capture's own; e.g. indent 4 with
                    // the capture at 8 shifts by -4.
                    append(Indentation.shift(text, reference.indent - current))
                }
                cursor = reference.range.last + 1
            }
            append(source, cursor, source.length)
        }.let { text -> Indentation.shift(text, document.bytes.indentAt(match.node.startByte)) }
    }

    private data class Reference(
        val range: IntRange,
        val multiple: Boolean,
        val name: String,
        val indent: Int,
    )

    private companion object {
        val referencePattern = Regex("([$]{1,3})([A-Z_][A-Z_0-9]*)")
    }
}
