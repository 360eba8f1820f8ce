// Stand-in for the outside package com.altatix.sourceparser: a parsed source and its root node.
package com.altatix.sourceparser

public class SyntaxTree(public val bytes: ByteArray, public val root: SyntaxNode, public val hasError: Boolean) {
    public fun text(node: SyntaxNode): String = String(bytes, node.startByte, node.endByte - node.startByte, Charsets.UTF_8)
}
