package com.altatix.astgrep

/** How metavariables are written in pattern and template code of each language. */
internal object MetaVariableSyntax {
    private val dollars = Regex("[$]{3}|[$]{1,2}(?=[A-Z_])")

    /** Python identifiers can't hold `$`, but they accept µ. */
    fun sigil(language: String): String = if (language == "python") "µ" else "$"

    /** Writes the `$` of each metavariable in [source] as [sigil]. */
    fun expand(source: String, sigil: String): String =
        if (sigil == "$") source else dollars.replace(source) { sigil.repeat(it.value.length) }

    /** The metavariable [text] stands for, or null when it is plain code. */
    fun parse(text: String, sigil: String): Variable? {
        val match = Regex("((?:${Regex.escape(sigil)}){1,3})([A-Z_][A-Z_0-9]*)?").matchEntire(text) ?: return null
        val count = match.groupValues[1].length / sigil.length
        val name = match.groups[2]?.value
        return if (name == null && count != 3) null else Variable(name, count)
    }
}
