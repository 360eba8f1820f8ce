package com.altatix.astgrep

import com.altatix.sourceparser.SyntaxNode

/** Decides whether a node matches, extending the bindings of a match in progress. */
public abstract class Matcher {
    /** The bindings extended by this match, or null when the node does not match. */
    public abstract fun evaluate(doc: AstGrep, node: SyntaxNode, env: Bindings): Bindings?

    /** Where an edit of a match on [node] ends; by default the node's own end. */
    public open fun editEnd(doc: AstGrep, node: SyntaxNode): Int = node.endByte

}
