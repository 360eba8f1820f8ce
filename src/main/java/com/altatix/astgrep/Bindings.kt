package com.altatix.astgrep

import com.altatix.sourceparser.SyntaxNode

/**
 * The captures produced while attempting a match.
 *
 * A failed alternative is discarded by returning to the previous value of this
 * immutable collection, so matchers never register undo operations.
 */
public data class Bindings(
    val single: Map<String, SyntaxNode> = emptyMap(),
    val multi: Map<String, List<SyntaxNode>> = emptyMap(),
    val end: Int? = null,
) {
    public fun bind(name: String, node: SyntaxNode, doc: AstGrep): Bindings? {
        val previous = single[name]
        // A repeated name must bind structurally equal nodes, so `$A == $A` needs both sides
        // equal.
        if (previous != null && !StructuralEquality.equal(previous, node, doc)) return null
        // On a repeat, the newer node replaces the stored one.
        return copy(single = single + (name to node))
    }

    public fun bindMany(name: String, nodes: List<SyntaxNode>, doc: AstGrep): Bindings? {
        val previous = multi[name]
        if (previous != null) {
            // Only named nodes are compared, so differing punctuation is ignored but named counts
            // must agree.
            val previousNamed = previous.asSequence().filter { it.isNamed }.iterator()
            val nodesNamed = nodes.asSequence().filter { it.isNamed }.iterator()
            while (previousNamed.hasNext() && nodesNamed.hasNext()) {
                if (!StructuralEquality.equal(previousNamed.next(), nodesNamed.next(), doc)) return null
            }
            // Leftover named nodes on either side mean the lengths differ.
            if (previousNamed.hasNext() || nodesNamed.hasNext()) return null
        }
        return copy(multi = multi + (name to nodes.toList()))
    }

    public fun endingAt(i: Int): Bindings = copy(end = i)
}
