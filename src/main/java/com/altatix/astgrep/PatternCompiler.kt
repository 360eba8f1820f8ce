/*
 * Compiles pattern source into a Pattern by expanding its metavariable syntax, parsing it and
 * choosing a root node. The root's subtree is then converted into a tree of goals. The root is
 * either the first named node of the selector's kind in walk order, or the node reached by
 * descending from the parse root through single-child wrappers. GoalConversion gathers
 * metavariable names and the longest literal token while convert runs, so those are read only
 * afterwards. The root's kind id reaches the engine only when a selector was given.
 */
package com.altatix.astgrep

import com.altatix.sourceparser.SyntaxNode
import com.altatix.sourceparser.SyntaxParser
import com.altatix.sourceparser.SyntaxTree

internal object PatternCompiler {

    /**
     * Whether [node] wraps exactly one child; a second child that is missing or has an empty kind is ignored.
     */
    private fun single(node: SyntaxNode): Boolean =
        node.children.size == 1 ||
            node.children.size == 2 && node.children[1].let { it.isMissing || it.kind.isEmpty() }

    fun compile(language: String, source: String, strictness: Strictness, selector: String?): Pattern {
        val sigil = MetaVariableSyntax.sigil(language)
        val parsed = SyntaxParser.parseConcrete(language, MetaVariableSyntax.expand(source, sigil))
        val root = if (selector != null) {
            parsed.root.walk()
                .firstOrNull { it.isNamed && it.kind == selector }
                ?: throw IllegalArgumentException("No '$selector' node in pattern context")
        } else {
            // Pattern source with two top-level nodes, such as two statements, fails here.
            require(single(parsed.root)) { "Expected a single pattern node in '$source'" }
            // Descends while each node wraps one child and stops at the first node that does not,
            // for example going root, then expression, then a childless identifier.
            generateSequence(parsed.root) { if (single(it)) it.children.first() else null }.last()
        }
        val conversion = GoalConversion(parsed, sigil)
        val goal = conversion.convert(root)
        // A multiple-occurrence variable alone as the goal is rejected.
        require(goal !is Variable || !goal.multiple) {
            "A standalone ellipsis cannot match a single node"
        }
        return Pattern(
            language,
            strictness,
            conversion.names.toSet(),
            parsed.hasError,
            conversion.longest,
            PatternEngine(goal, strictness, if (selector == null) null else root.kindId),
        )
    }

    private class GoalConversion(private val tree: SyntaxTree, private val sigil: String) {
        private val prefix = sigil.toByteArray().first()
        private var longestBytes = 0
        val names: MutableSet<String> = LinkedHashSet()
        var longest = ""
            private set

        private val walk = DeepRecursiveFunction<SyntaxNode, Goal> { node ->
            val variable = if (tree.bytes.getOrNull(node.startByte) == prefix) {
                MetaVariableSyntax.parse(tree.text(node), sigil)
            } else {
                null
            }
            when {
                // Metavariables whose name is null are not recorded.
                variable != null -> variable.also { it.name?.let(names::add) }
                node.children.isEmpty() -> leaf(node)
                else -> Branch(
                    node.kindId,
                    node.children.filterNot(SyntaxNode::isMissing).map { callRecursive(it) },
                )
            }
        }

        fun convert(root: SyntaxNode): Goal = walk(root)

        private fun leaf(node: SyntaxNode): Token {
            val value = tree.text(node)
            // Length is counted in bytes, and on a tie the earlier token is kept.
            if (node.endByte - node.startByte > longestBytes) {
                longest = value
                longestBytes = node.endByte - node.startByte
            }
            return Token(node.kindId, node.isNamed, value)
        }
    }
}
