package com.altatix.astgrep

/**
 * A fun interface, so a Kotlin lambda can be passed as a Replacer.
 */
fun interface Replacer {
    fun render(match: NodeMatch): String

    companion object {
        /** Renders [source], parsed as code of [language], with each `$` metavariable replaced by its capture. */
        fun structural(language: String, source: String): Replacer =
            StructuralReplacement(AstGrep(language, MetaVariableSyntax.expand(source, MetaVariableSyntax.sigil(language))))
    }
}
