package com.altatix.astgrep

/**
 * A fun interface, so a Kotlin lambda can be passed as a Replacer.
 */
fun interface Replacer {
    fun render(match: NodeMatch): String
}
