package com.altatix.astgrep

/** A position in source text. */
data class Position(
    val line: Int,
    val column: Int,
    val byteColumn: Int,
    val byteOffset: Int,
)
