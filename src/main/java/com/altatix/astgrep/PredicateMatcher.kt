package com.altatix.astgrep

import com.altatix.sourceparser.SyntaxNode

/** A matcher consulting an arbitrary predicate on the document and node. */
internal class PredicateMatcher(private val test: (AstGrep, SyntaxNode) -> Boolean) : Matcher() {
    /**
     * The env passes through unchanged, because the predicate binds nothing.
     */
    override fun evaluate(doc: AstGrep, node: SyntaxNode, env: Bindings): Bindings? = if (test(doc, node)) env else null
}
