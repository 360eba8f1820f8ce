/*
 * Checks whether two subtrees match in structure and text by walking both in step with an explicit
 * stack instead of recursion. Pairs with named children must agree on kind and child count and
 * then push their children as pairs; other pairs are compared by source text.
 */
package com.altatix.astgrep

import com.altatix.sourceparser.SyntaxNode

internal object StructuralEquality {
    fun equal(first: SyntaxNode, second: SyntaxNode, doc: AstGrep): Boolean {
        val pending: ArrayDeque<Pair<SyntaxNode, SyntaxNode>> = ArrayDeque()
        pending.addLast(first to second)
        while (pending.isNotEmpty()) {
            val (a, b) = pending.removeLast()
            if (a === b) continue
            // A pair becomes a leaf once either side has no named children, so unnamed tokens are
            // compared only through their parent's text.
            val namedLeaf = a.children.none { it.isNamed } || b.children.none { it.isNamed }
            if (namedLeaf) {
                if (doc.text(a) != doc.text(b)) return false
            } else {
                if (a.kindId != b.kindId || a.children.size != b.children.size) return false
                for (index in a.children.indices) {
                    pending += a.children[index] to b.children[index]
                }
            }
        }
        return true
    }
}
