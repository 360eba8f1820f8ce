/*
 * Matches a node when some node its relation yields satisfies the inner matcher, returning the
 * first such candidate's bindings.
 */
package com.altatix.astgrep

import com.altatix.sourceparser.SyntaxNode

internal class RelationalMatcher(
    private val relation: Relation,
    private val matcher: Matcher,
) : Matcher() {
    override fun evaluate(doc: AstGrep, node: SyntaxNode, env: Bindings): Bindings? =
        relation.candidates(node).firstNotNullOfOrNull { matcher.evaluate(doc, it, env) }
}
