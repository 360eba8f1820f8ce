/*
 * Each policy decides what tree matching may skip: extra nodes, unnamed nodes in the goal or the
 * candidate, trailing nodes, and whether node kinds must agree.
 */
package com.altatix.astgrep

import com.altatix.sourceparser.SyntaxNode

/** Node-matching policies. */
enum class Strictness {
    CST,
    SMART,
    AST,
    RELAXED,
    SIGNATURE,
    TEMPLATE;

    internal val ignoresExtras: Boolean get() = this != CST && this != AST
    internal val skipsUnnamedGoals: Boolean get() = this == AST || this == RELAXED || this == SIGNATURE
    internal val skipsUnnamedCandidates: Boolean get() = this != CST
    internal val comparesKinds: Boolean get() = this != TEMPLATE

    /**
     * CST never skips trailing nodes and SMART always does; the others decide from whether the
     * node is named or extra.
     */
    internal fun skipsTrailing(node: SyntaxNode): Boolean = when (this) {
        CST -> false
        SMART -> true
        AST -> !node.isNamed
        RELAXED, SIGNATURE -> !node.isNamed || node.isExtra
        TEMPLATE -> node.isExtra
    }
}
