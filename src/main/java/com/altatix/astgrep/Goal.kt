/*
 * Goals carry an optional kind id; unnamed Token goals are trivial.
 */
package com.altatix.astgrep

/** Compiled pattern syntax. */
public sealed interface Goal {
    public val kindId: Int?
    public val trivial: Boolean
        get() = this is Token && !named
}
