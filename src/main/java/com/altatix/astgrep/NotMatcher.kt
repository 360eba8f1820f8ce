package com.altatix.astgrep

import com.altatix.sourceparser.SyntaxNode

/** A matcher that succeeds precisely when the inner matcher does not. */
internal class NotMatcher(private val matcher: Matcher) : Matcher() {

    /**
     * Inner bindings are discarded; on success the incoming env passes through unchanged.
     */
    override fun evaluate(doc: AstGrep, node: SyntaxNode, env: Bindings): Bindings? =
        if (matcher.evaluate(doc, node, env) == null) env else null
}
