// Stand-in for the outside package com.altatix.sourceparser, which can't be had here: it hands
// the parsing to the tree-sitter grammars and copies each tree once into SyntaxNode objects.
package com.altatix.sourceparser

import org.treesitter.TSInputEncoding
import org.treesitter.TSLanguage
import org.treesitter.TSNode
import org.treesitter.TSParser
import org.treesitter.TreeSitterHtml
import org.treesitter.TreeSitterJavascript
import org.treesitter.TreeSitterPython

public object SyntaxParser {
    private fun grammar(language: String): TSLanguage = when (language) {
        "javascript" -> TreeSitterJavascript()
        "python" -> TreeSitterPython()
        "html" -> TreeSitterHtml()
        else -> throw IllegalArgumentException("Unsupported language '$language'")
    }

    public fun parseConcrete(language: String, source: String): SyntaxTree {
        val parser = TSParser()
        parser.setLanguage(grammar(language))
        val tsRoot = parser.parseStringEncoding(null, source, TSInputEncoding.TSInputEncodingUTF8).rootNode
        val root = copy(tsRoot, null)
        val pending = ArrayDeque(listOf(tsRoot to root))
        while (pending.isNotEmpty()) {
            val (from, to) = pending.removeLast()
            for (i in 0 until from.childCount) {
                val child = from.getChild(i)
                to.children += copy(child, to).also { pending.addLast(child to it) }
            }
        }
        return SyntaxTree(source.toByteArray(Charsets.UTF_8), root, tsRoot.hasError())
    }

    private fun copy(node: TSNode, parent: SyntaxNode?) = SyntaxNode(
        node.type, node.symbol, node.isNamed, node.isExtra, node.isMissing, node.startByte, node.endByte, parent,
    )
}
