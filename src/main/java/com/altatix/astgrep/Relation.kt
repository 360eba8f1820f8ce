/*
 * Each relation lazily yields the nodes that a relational rule tests against a given node: its
 * ancestors, the nodes its walk yields after the first, its later siblings, or its earlier
 * siblings.
 */
package com.altatix.astgrep

import com.altatix.sourceparser.SyntaxNode

internal enum class Relation {
    INSIDE {
        override fun candidates(node: SyntaxNode): Sequence<SyntaxNode> = node.ancestors()
    },

    HAS {
        override fun candidates(node: SyntaxNode): Sequence<SyntaxNode> = node.walk().drop(1)
    },

    PRECEDES {
        override fun candidates(node: SyntaxNode): Sequence<SyntaxNode> = siblings(node, forward = true)
    },

    FOLLOWS {
        override fun candidates(node: SyntaxNode): Sequence<SyntaxNode> = siblings(node, forward = false)
    };

    abstract fun candidates(node: SyntaxNode): Sequence<SyntaxNode>

    protected fun siblings(node: SyntaxNode, forward: Boolean): Sequence<SyntaxNode> {
        val siblings = node.parent?.children ?: return emptySequence()
        val index = siblings.indexOf(node)
        // Forward counts up from the slot after the node and backward counts down from the slot
        // before it, so for index 2 of 5 children forward gives 3, 4 and backward gives 1, 0; a
        // parentless node yields nothing.
        val range = if (forward) (index + 1) until siblings.size else (index - 1) downTo 0
        return range.asSequence().map(siblings::get)
    }
}
