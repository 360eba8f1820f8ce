package com.altatix.astgrep

import com.altatix.sourceparser.SyntaxNode

/**
 * Matches when at least one nested matcher matches the node; the first success wins.
 */
public class AnyMatcher(
    private val matchers: List<Matcher>,
) : Matcher() {
    override fun evaluate(doc: AstGrep, node: SyntaxNode, env: Bindings): Bindings? {
        // Every alternative starts from env, so a failed one leaves no captures; an empty list
        // never matches.
        for (matcher in matchers) matcher.evaluate(doc, node, env)?.let { return it }
        return null
    }
}
