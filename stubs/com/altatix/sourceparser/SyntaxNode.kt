// Stand-in for the outside package com.altatix.sourceparser: one node of a parsed tree, with
// UTF-8 byte offsets; a tree is built once, so its nodes can be compared by identity.
package com.altatix.sourceparser

public class SyntaxNode(
    public val kind: String,
    public val kindId: Int,
    public val isNamed: Boolean,
    public val isExtra: Boolean,
    public val isMissing: Boolean,
    public val startByte: Int,
    public val endByte: Int,
    public val parent: SyntaxNode?,
) {
    public val children: MutableList<SyntaxNode> = mutableListOf()

    /** This node, then its descendants in source order. */
    public fun walk(): Sequence<SyntaxNode> = sequence {
        val pending = ArrayDeque(listOf(this@SyntaxNode))
        while (pending.isNotEmpty()) {
            val node = pending.removeLast()
            yield(node)
            for (i in node.children.indices.reversed()) pending.addLast(node.children[i])
        }
    }

    /** The parent up to the root, without this node. */
    public fun ancestors(): Sequence<SyntaxNode> = generateSequence(parent) { it.parent }
}
