/*
 * Substitutes metavariables in a parsed template with the text a match captured, then passes the
 * collected edits to the template's apply. Edits are gathered in walk order, and a replaced span
 * blocks every later node starting inside it, so the edits stay disjoint.
 */
package com.altatix.astgrep

import com.altatix.sourceparser.SyntaxNode

/** Renders a parsed replacement template with the concrete source text captured by a match. */
internal class StructuralReplacement(private val template: AstGrep) : Replacer {
    private val sigil = MetaVariableSyntax.sigil(template.language)

    override fun render(match: NodeMatch): String {
        require(template.language == match.document.language) {
            "Replacement and document languages differ"
        }
        val edits = mutableListOf<Edit>()
        var claimedUntil = -1
        for (node in template.root.walk()) {
            // Skips nodes inside a span already replaced; nodes with named children cannot be
            // metavariables here, so only leaves are parsed.
            if (node.startByte < claimedUntil) continue
            if (node.children.any(SyntaxNode::isNamed)) continue
            val variable = MetaVariableSyntax.parse(template.text(node), sigil) ?: continue
            val captureName = variable.name ?: continue
            val replacement = if (variable.multiple) match.captureMany(captureName) else match.capture(captureName)
            // A metavariable with no capture stays as written in the template.
            if (replacement != null) {
                edits += Edit(node.startByte, node.endByte, replacement)
                claimedUntil = node.endByte
            }
        }
        return template.apply(edits)
    }
}
