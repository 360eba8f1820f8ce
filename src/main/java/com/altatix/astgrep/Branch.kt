package com.altatix.astgrep

/** A compiled pattern node of a given kind with its child goals. */
public class Branch(override val kindId: Int, public val children: List<Goal>) : Goal {
    /**
     * Always false, since the default is true only for unnamed Token goals.
     */
    override val trivial: Boolean
        get() = super.trivial
}
