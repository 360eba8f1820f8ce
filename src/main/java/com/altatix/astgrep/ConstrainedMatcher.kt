/*
 * Runs the inner matcher, then each constraint on the node captured under its name, threading
 * bindings through; any constraint failure rejects the match.
 */
package com.altatix.astgrep

import com.altatix.sourceparser.SyntaxNode

/**
 * Applies matchers to captured nodes after the inner matcher succeeds.
 */
public class ConstrainedMatcher(
    private val matcher: Matcher,
    private val constraints: Map<String, Matcher>,
) : Matcher() {
    override fun evaluate(doc: AstGrep, node: SyntaxNode, env: Bindings): Bindings? {
        var current = matcher.evaluate(doc, node, env) ?: return null
        for ((name, constraint) in constraints) {
            // Names without a single capture, including multi captures, are not checked.
            val capture = current.single[name] ?: continue
            current = constraint.evaluate(doc, capture, current) ?: return null
        }
        return current
    }
}
