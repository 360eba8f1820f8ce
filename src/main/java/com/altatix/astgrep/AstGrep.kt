/*
 * Parses the source once in the given language and answers queries over the resulting tree: node
 * text and positions, matcher searches, and rewrites. A search walks a subtree and tries the
 * matcher on each node, starting from empty bindings. Each accepted node becomes a NodeMatch.
 * Rewrites turn matches into byte-range Edits, which the byte-level source applies to produce new
 * text. edited returns a freshly parsed document rather than changing this one. Nodes passed in
 * must come from this document's tree.
 */
package com.altatix.astgrep

import com.altatix.sourceparser.SyntaxNode
import com.altatix.sourceparser.SyntaxParser
import com.altatix.sourceparser.SyntaxTree

import kotlin.sequences.Sequence

/** An immutable parsed source document with node and match operations. */
public class AstGrep(public val language: String, public val source: String) {
    private val tree: SyntaxTree = SyntaxParser.parseConcrete(language, source)
    internal val bytes = SourceBytes(tree.bytes)

    public val root: SyntaxNode
        get() = tree.root
    public val hasError: Boolean
        get() = tree.hasError

    public fun text(node: SyntaxNode): String = tree.text(node)
    public fun position(byteOffset: Int): Position = bytes.position(byteOffset)
    public fun edited(edits: List<Edit>): AstGrep = AstGrep(language, apply(edits))

    public fun findAll(matcher: Matcher, within: SyntaxNode = root): Sequence<NodeMatch> =
        owned(within).walk().mapNotNull { matchOwned(it, matcher) }

    public fun findAll(pattern: String): Sequence<NodeMatch> = findAll(Pattern.compile(language, pattern))

    public fun find(matcher: Matcher, within: SyntaxNode = root): NodeMatch? = findAll(matcher, within).firstOrNull()

    public fun find(pattern: String): NodeMatch? = find(Pattern.compile(language, pattern))

    public fun match(node: SyntaxNode, matcher: Matcher): NodeMatch? = matchOwned(owned(node), matcher)

    public fun edits(matcher: Matcher, replacement: Replacer): List<Edit> {
        val result = mutableListOf<Edit>()
        val pending = ArrayDeque<SyntaxNode>()
        pending.addLast(root)
        while (pending.isNotEmpty()) {
            val node = pending.removeLast()
            val match = matchOwned(node, matcher)
            // Once a node matches, its descendants are not visited, so edits never nest inside one
            // another. For example, a matched call hides any calls inside its arguments.
            if (match != null) {
                result += match.edit(replacement)
            } else {
                // Children are pushed in reverse so they are visited in source order.
                for (i in node.children.indices.reversed()) {
                    pending.addLast(node.children[i])
                }
            }
        }
        return result
    }

    public fun replaceAll(matcher: Matcher, replacement: String): String =
        apply(edits(matcher, Template(replacement)))

    public fun replaceFirst(matcher: Matcher, replacement: String): String {
        // With no match, the source is returned unchanged.
        val match = find(matcher) ?: return source
        return apply(listOf(match.edit(Template(replacement))))
    }

    public fun apply(edits: List<Edit>): String = bytes.apply(edits)

    private fun owned(node: SyntaxNode): SyntaxNode {
        // A node belongs here when it is the root or its last ancestor is this root. Nodes from
        // another tree fail with IllegalArgumentException.
        require(node === root || node.ancestors().lastOrNull() === root) { "Node belongs to another document" }
        return node
    }

    private fun matchOwned(node: SyntaxNode, matcher: Matcher): NodeMatch? {
        val bindings = matcher.evaluate(this, node, Bindings()) ?: return null
        return NodeMatch(this, node, bindings, matcher)
    }
}
