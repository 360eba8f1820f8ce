package com.altatix.astgrep

/** A literal piece of the pattern. */
public class Token(override val kindId: Int, public val named: Boolean, public val text: String) : Goal
