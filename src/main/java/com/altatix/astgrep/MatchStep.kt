package com.altatix.astgrep

/** The outcome of trying one goal against one candidate node. */
internal sealed interface MatchStep {
    data object Failed : MatchStep
    data object SkipBoth : MatchStep
    data object SkipCandidate : MatchStep
    data object SkipGoal : MatchStep
    data class Matched(val env: Bindings) : MatchStep
}
