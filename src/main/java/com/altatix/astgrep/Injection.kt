package com.altatix.astgrep

import com.altatix.sourceparser.SyntaxNode

/**
 * A document in another language embedded in a node of the host document.
 */
public class Injection(
    public val content: SyntaxNode,
    public val document: AstGrep,
) {
    /** Converts an edit in the injected document's byte range to an edit in the host document. */
    public fun inHost(edit: Edit): Edit {
        // Edit offsets are relative to content and must fit within its length.
        require(edit.startByte in 0..edit.endByte && edit.endByte <= content.endByte - content.startByte)
        // With content starting at byte 100, an edit at 3..5 becomes 103..105.
        return edit.copy(startByte = content.startByte + edit.startByte, endByte = content.startByte + edit.endByte)
    }
}
