package com.altatix.astgrep

import kotlin.math.abs

/**
 * Indentation adjustment for replacement fragments.
 */
public object Indentation {
    /**
     * @param value the replacement text to adjust
     * @param change positive to add spaces after each line break; negative to remove that many leading spaces from each line
     * @return adjusted text, or the original text when nothing should change
     */
    public fun shift(value: String, change: Int): String {
        // Text without a line break is returned unchanged, whatever the change.
        if (change == 0 || '\n' !in value) return value
        val unit = " ".repeat(abs(change))
        // The first line is never touched: "a\nb" with 2 becomes "a\n  b"; with -2, " a\n b" stays
        // unchanged.
        return if (change > 0) value.replace("\n", "\n$unit")
        else value.split('\n').joinToString("\n") { it.removePrefix(unit) }
    }
}
