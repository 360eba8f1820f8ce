package com.altatix.astgrep

import com.altatix.sourceparser.SyntaxNode

/**
 * A compiled pattern: source code with optional metavariables, which can match code.
 */
class Pattern(
    val language: String,
    val strictness: Strictness,
    val variables: Set<String>,
    val hasError: Boolean,
    val fixedString: String,
    private val engine: PatternEngine,
) : Matcher() {

    companion object {
        /** Compiles [source] as a pattern for [language]. [selector] picks the named node of that kind as the root. */
        fun compile(
            language: String,
            source: String,
            strictness: Strictness = Strictness.SMART,
            selector: String? = null,
        ): Pattern = PatternCompiler.compile(language, source, strictness, selector)
    }

    override fun evaluate(doc: AstGrep, node: SyntaxNode, env: Bindings): Bindings? {
        // Goals hold kind ids from the pattern's language, so the document must use the same
        // language.
        require(language == doc.language) { "Pattern and document languages differ" }
        return engine.match(doc, node, env)
    }

    /**
     * Re-matches in measure mode with fresh bindings and falls back to the node's own end when that
     * match fails.
     */
    override fun editEnd(doc: AstGrep, node: SyntaxNode): Int =
        engine.match(doc, node, Bindings(), measure = true)?.end ?: node.endByte
}
