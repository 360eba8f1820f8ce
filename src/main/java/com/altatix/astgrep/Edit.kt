package com.altatix.astgrep

/** A source replacement represented in byte offsets. */
public data class Edit(val startByte: Int, val endByte: Int, val replacement: String)
