package com.altatix.astgrep

import com.altatix.sourceparser.SyntaxNode

/**
 * Matches when every nested matcher matches the same node, passing the bindings along in order.
 */
public class AllMatcher(
    private val matchers: List<Matcher>,
) : Matcher() {
    override fun evaluate(doc: AstGrep, node: SyntaxNode, env: Bindings): Bindings? {
        var current = env
        for (matcher in matchers) {
            // Later matchers see earlier captures, and any failure discards them all; an empty
            // list returns env unchanged.
            current = matcher.evaluate(doc, node, current) ?: return null
        }
        return current
    }
}
