package com.altatix.astgrep

import com.altatix.sourceparser.SyntaxNode

/** Decides whether a node matches, extending the bindings of a match in progress. */
public abstract class Matcher {
    /** The bindings extended by this match, or null when the node does not match. */
    public abstract fun evaluate(doc: AstGrep, node: SyntaxNode, env: Bindings): Bindings?

    /** Where an edit of a match on [node] ends; by default the node's own end. */
    public open fun editEnd(doc: AstGrep, node: SyntaxNode): Int = node.endByte

    public companion object {
        /** Matches where [matcher] does not. */
        public fun not(matcher: Matcher): Matcher = NotMatcher(matcher)

        /** Matches a node with an ancestor that [matcher] matches. */
        public fun inside(matcher: Matcher): Matcher = RelationalMatcher(Relation.INSIDE, matcher)

        /** Matches a node with a descendant that [matcher] matches. */
        public fun has(matcher: Matcher): Matcher = RelationalMatcher(Relation.HAS, matcher)

        /** Matches a node with a later sibling that [matcher] matches. */
        public fun precedes(matcher: Matcher): Matcher = RelationalMatcher(Relation.PRECEDES, matcher)

        /** Matches a node with an earlier sibling that [matcher] matches. */
        public fun follows(matcher: Matcher): Matcher = RelationalMatcher(Relation.FOLLOWS, matcher)

        /** Matches a node for which [test] holds. */
        public fun predicate(test: (AstGrep, SyntaxNode) -> Boolean): Matcher = PredicateMatcher(test)
    }
}
