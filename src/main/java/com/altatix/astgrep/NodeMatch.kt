package com.altatix.astgrep

import com.altatix.sourceparser.SyntaxNode

/** A node that matched, together with the document it belongs to and the metavariables it bound. */
class NodeMatch internal constructor(
    val document: AstGrep,
    val node: SyntaxNode,
    internal val bindings: Bindings,
    private val matcher: Matcher,
) {
    /** The matched source text. */
    val text: String get() = document.text(node)

    /** The nodes bound to single-occurrence metavariables. */
    val captures: Map<String, SyntaxNode> get() = bindings.single

    /** The nodes bound to multiple-occurrence metavariables. */
    val multiCaptures: Map<String, List<SyntaxNode>> get() = bindings.multi

    /** The source text captured by the single metavariable [name], or null if it is not bound. */
    fun capture(name: String): String? = captures[name]?.let { document.text(it) }

    /**
     * The source text spanned by the nodes bound to the multiple metavariable [name]: empty when it bound
     * no nodes, null if it is not bound.
     */
    fun captureMany(name: String): String? = multiCaptures[name]?.let { nodes ->
        if (nodes.isEmpty()) "" else document.bytes.slice(nodes.first().startByte, nodes.last().endByte)
    }

    /**
     * The edit starts at the node but ends at the matcher's edit end, which for a Pattern may lie
     * past the node; the replacement is rendered from this match's captures.
     */
    fun edit(replacer: Replacer): Edit =
        Edit(node.startByte, matcher.editEnd(document, node), replacer.render(this))
}
