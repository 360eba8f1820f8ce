/*
 * Matches a pattern tree of Goal values against a syntax node and returns the extended Bindings,
 * or null on failure. match first rejects nodes by selector kind and root kind, then walks the
 * pattern recursively. Token goals go to terminal, Variable goals bind or skip, and Branch goals
 * check kinds and line their children up with the node's children. terminal and the variable rules
 * return a MatchStep that tells children whether to advance the goal, the candidate, both, or to
 * fail, as the Strictness flags decide. With measure set, the env only records an end byte through
 * endingAt and binds no names.
 */
package com.altatix.astgrep

import com.altatix.sourceparser.SyntaxNode

class PatternEngine(
    private val goal: Goal,
    private val strictness: Strictness,
    private val selectorKindId: Int?,
) {
    /**
     * Used as a cheap kind pre-filter. It is null when the goal kind is ERROR_KIND or strictness
     * is TEMPLATE, so those goals are never rejected here by kind.
     */
    private val rootKind = goal.kindId?.takeIf { it != ERROR_KIND && strictness != Strictness.TEMPLATE }

    fun match(doc: AstGrep, node: SyntaxNode, env: Bindings, measure: Boolean = false): Bindings? {
        if (selectorKindId != null && selectorKindId != node.kindId) return null
        if (rootKind != null && rootKind != node.kindId) return null
        // DeepRecursiveFunction keeps deeply nested patterns off the thread stack. children calls
        // back into it through callRecursive.
        val run = DeepRecursiveFunction<Trial, MatchStep> { (goal, node, env) ->
            when (goal) {
                is Token -> terminal(goal, node, doc, env, measure)
                is Variable -> when {
                    // Extra nodes are skipped as candidates, except when SMART meets the top-level
                    // goal, which may still bind an extra node.
                    strictness.ignoresExtras &&
                        node.isExtra &&
                        (goal !== this@PatternEngine.goal || strictness != Strictness.SMART) -> MatchStep.SkipCandidate
                    measure -> MatchStep.Matched(env.endingAt(node.endByte))
                    // A variable whose count is 1 accepts only named nodes.
                    goal.count == 1 && !node.isNamed -> MatchStep.Failed
                    goal.name == null -> MatchStep.Matched(env)
                    else -> env.bind(goal.name, node, doc)?.let(MatchStep::Matched) ?: MatchStep.Failed
                }
                is Branch -> when {
                    strictness.comparesKinds &&
                        goal.kindId != ERROR_KIND &&
                        goal.kindId != node.kindId -> MatchStep.Failed

                    else -> children(goal.children, node.children, doc, env, measure)
                }
            }
        }
        // Every step except Matched gives null, including skip steps at the root.
        return (run(Trial(goal, node, env)) as? MatchStep.Matched)?.env
    }

    private data class Trial(val goal: Goal, val node: SyntaxNode, val env: Bindings)

    private fun terminal(goal: Token, node: SyntaxNode, doc: AstGrep, env: Bindings, measure: Boolean): MatchStep {
        val matched = MatchStep.Matched(if (measure) env.endingAt(node.endByte) else env)
        val kindMatches = goal.kindId == node.kindId || goal.kindId == ERROR_KIND
        /**
         * An exact hit needs the same kind, or ERROR_KIND on the goal. A named token must also
         * have the same text, while an unnamed token matches on kind alone.
         */
        if (kindMatches && (!goal.named || goal.text == doc.text(node))) return matched
        if (strictness.ignoresExtras && node.isExtra) return MatchStep.SkipCandidate
        /**
         * && binds tighter than ||. SIGNATURE accepts a kind match whatever the text, and TEMPLATE
         * accepts equal text whatever the kind.
         */
        if (strictness == Strictness.SIGNATURE && kindMatches || strictness == Strictness.TEMPLATE && goal.text == doc.text(node)) {
            return matched
        }
        val skipGoal = strictness.skipsUnnamedGoals && !goal.named
        val skipCandidate = strictness.skipsUnnamedCandidates && !node.isNamed
        return when {
            skipGoal && skipCandidate -> MatchStep.SkipBoth
            skipGoal -> MatchStep.SkipGoal
            skipCandidate -> MatchStep.SkipCandidate
            else -> MatchStep.Failed
        }
    }

    private suspend fun DeepRecursiveScope<Trial, MatchStep>.children(
        goals: List<Goal>,
        nodes: List<SyntaxNode>,
        doc: AstGrep,
        initial: Bindings,
        measure: Boolean,
    ): MatchStep {
        // An empty node list never matches, even when every goal is optional.
        if (nodes.isEmpty()) return MatchStep.Failed
        if (goals.isEmpty()) return MatchStep.Matched(initial)
        var p = 0
        var n = 0
        var env = initial
        var start = 0
        var trim = 0
        while (true) {
            // Goals are used up, so leftover nodes are allowed only if skipsTrailing accepts each
            // one.
            if (p >= goals.size) return if (nodes.subList(n, nodes.size).all(strictness::skipsTrailing)) {
                MatchStep.Matched(env)
            } else {
                MatchStep.Failed
            }
            val goal = goals[p]
            if (n == nodes.size) return if (goals.subList(p, goals.size).all(::optional)) {
                MatchStep.Matched(env)
            } else {
                MatchStep.Failed
            }
            if (goal is Variable && goal.multiple) {
                // A multi-node variable swallows nodes until the next non-trivial goal matches.
                start = n
                p++
                trim = 0
                while (p < goals.size && goals[p].trivial) {
                    trim++
                    p++
                }
                when {
                    // Only trivial goals follow, so the variable takes every remaining node and
                    // trim holds back the tail. For example, with start 1, 5 nodes and trim 1, n
                    // becomes 5 and nodes 1 to 3 are bound.
                    p == goals.size -> n = nodes.size
                    (goals[p] as? Variable)?.multiple == true -> {
                        // The variable takes one node; the trivial goals take the nodes after it.
                        n += 1 + trim
                        if (n >= nodes.size) return MatchStep.Failed
                    }
                    else -> {
                        // Finds the first node that the next goal matches. That goal's env is
                        // thrown away, because the loop tries the goal again at the same n.
                        var found = false
                        while (n < nodes.size) {
                            if (callRecursive(Trial(goals[p], nodes[n], env)) is MatchStep.Matched) {
                                found = true
                                break
                            }
                            n++
                        }
                        if (!found) return MatchStep.Failed
                    }
                }
            } else {
                when (val step = callRecursive(Trial(goal, nodes[n], env))) {
                    MatchStep.Failed -> return MatchStep.Failed
                    MatchStep.SkipBoth -> {
                        p++
                        n++
                    }
                    MatchStep.SkipCandidate -> n++
                    MatchStep.SkipGoal -> p++
                    is MatchStep.Matched -> {
                        p++
                        n++
                        env = step.env
                        // Stops early when the nodes ran out but the remaining goals are not all
                        // optional.
                        if (p < goals.size && n == nodes.size && !goals.subList(p, goals.size).all(::optional)) return MatchStep.Failed
                    }
                }
                continue
            }
            // Nodes covered by the trivial goals after the variable are left out of its binding.
            env = if (measure) {
                // When no node was consumed, there is no end byte to record.
                if (n == start) env else env.endingAt(nodes[n - 1].endByte)
            } else {
                val name = goal.name
                if (name == null) {
                    env
                } else {
                    env.bindMany(
                        name,
                        nodes.subList(start, kotlin.math.max(start, n - trim)),
                        doc,
                    ) ?: return MatchStep.Failed
                }
            }
        }
    }

    /**
     * Nothing is optional under CST. Otherwise multi-node variables always are, and trivial goals
     * and count-2 variables are too when unnamed goals may be skipped.
     */
    private fun optional(goal: Goal) =
        strictness != Strictness.CST && (
            goal is Variable && goal.multiple ||
                strictness.skipsUnnamedGoals && (goal.trivial || goal is Variable && goal.count == 2)
            )

    private companion object {
        // A goal with this kind id matches any node kind in terminal and Branch, and it turns off
        // the root kind pre-filter.
        const val ERROR_KIND = 0xFFFF
    }
}
