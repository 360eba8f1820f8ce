/*
 * Tests how patterns compile and how matchers combine, on JavaScript and Python sources. It covers
 * which patterns compile, how metavariables bind (repeated names, multi-node captures, a search
 * limited to a subtree), how each Strictness level widens matching, and how the all, any,
 * constrained, relational, negated and predicate matchers join. The texts helper turns the matches
 * of a matcher into their source texts, in the order findAll yields them.
 */
package com.altatix.astgrep

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class PatternTest {
    private fun AstGrep.texts(matcher: Matcher) = findAll(matcher).map { it.text }.toList()

    private fun js(source: String, strictness: Strictness = Strictness.SMART) =
        Pattern.compile("javascript", source, strictness)

    @Test
    fun `compiles metavariables and refuses what cannot be one node`() {
        val pattern = js("foo(\$A, \$\$\$REST)")
        assertEquals(setOf("A", "REST"), pattern.variables)
        assertFalse(pattern.hasError)
        assertEquals("foo", pattern.fixedString)
        // Unbalanced code still compiles, with hasError set instead of a throw.
        assertTrue(js("foo(").hasError)
        // A lone multi-node metavariable, two statements, or a selector kind absent from the
        // parsed code can't be compiled into one node.
        assertFailsWith<IllegalArgumentException> { js("\$\$\$") }
        assertFailsWith<IllegalArgumentException> { js("a; b") }
        assertFailsWith<IllegalArgumentException> { Pattern.compile("javascript", "({ a: 1 })", selector = "method_definition") }
        // The selector picks the pair out of the object literal, so this pattern matches pairs
        // rather than whole objects.
        val pair = Pattern.compile("javascript", "({ \$K: \$V })", selector = "pair")
        assertEquals(listOf("a: 1", "b: c"), AstGrep("javascript", "x = { a: 1, b: c };").texts(pair))
    }

    @Test
    fun `finds matches whose repeated names bind equal code`() {
        val doc = AstGrep("javascript", "foo(1, 1); foo(1, 2); g(); function f() { foo(a.b, a . b); }")
        // A repeated name needs equal code, yet a.b and a . b count as equal, so spacing isn't
        // compared; foo(1, 2) fails.
        assertEquals(listOf("foo(1, 1)", "foo(a.b, a . b)"), doc.findAll("foo(\$A, \$A)").map { it.text }.toList())
        val body = doc.root.walk().first { it.kind == "statement_block" }
        // Limited to the function body, the search skips foo(1, 1) at top level.
        val match = doc.find(js("foo(\$A, \$\$\$REST)"), within = body)!!
        assertEquals("a.b", match.capture("A"))
        assertEquals("a . b", match.captureMany("REST"))
        assertEquals("", doc.find("g(\$\$\$NONE)")?.captureMany("NONE"))
        assertEquals("return", AstGrep("javascript", "function f() { return }").find("return \$\$\$A")?.text)
        val pair = AstGrep("javascript", "foo(1, 2);").find("foo(\$\$\$A, \$\$\$B)")!!
        assertEquals(listOf("1", "2"), listOf(pair.captureMany("A"), pair.captureMany("B")))
        // Both sides must capture the same argument sequence, which rules out f(1) + f(1, 2).
        assertEquals(listOf("f(1, 2) + f(1, 2)"), AstGrep("javascript", "f(1, 2) + f(1, 2); f(1) + f(1, 2);").texts(js("f(\$\$\$A) + f(\$\$\$A)")))
        val python = AstGrep("python", "foo(a, a)\nfoo(a, b)\n")
        assertEquals(listOf("foo(a, a)"), python.findAll("foo(\$A, \$A)").map { it.text }.toList())
        assertEquals("a", python.find("foo(\$\$\$ARGS, b)")?.captureMany("ARGS"))
    }

    @Test
    fun `strictness decides which code matches`() {
        val doc = AstGrep("javascript", "foo(a, /* c */ b); foo(x, y); foo(a, b,);")
        // Each call differs from foo(a, b) by a comment, other names or a trailing comma, so CST
        // finds none; SMART lets the comment and the comma pass, AST only the comma, and SIGNATURE
        // even other argument names.
        assertEquals(emptyList(), doc.texts(js("foo(a, b)", Strictness.CST)))
        assertEquals(listOf("foo(a, /* c */ b)", "foo(a, b,)"), doc.texts(js("foo(a, b)", Strictness.SMART)))
        assertEquals(listOf("foo(a, b,)"), doc.texts(js("foo(a, b)", Strictness.AST)))
        assertEquals(listOf("foo(a, /* c */ b)", "foo(x, y)", "foo(a, b,)"), doc.texts(js("foo(a, b)", Strictness.SIGNATURE)))
    }

    @Test
    fun `combines matchers`() {
        val doc = AstGrep("javascript", "foo(1); foo(x); bar(1);")
        val foo = js("foo(\$A)")
        assertEquals(listOf("foo(1)", "bar(1)"), doc.texts(AllMatcher(listOf(js("\$F(\$A)"), js("\$G(1)")))))
        assertEquals(listOf("foo(1)", "foo(x)", "bar(1)"), doc.texts(AnyMatcher(listOf(foo, js("bar(\$A)")))))
        assertEquals(listOf("foo(1)"), doc.texts(ConstrainedMatcher(foo, mapOf("A" to js("1")))))
    }

    @Test
    fun `joins the relational, negated and predicate matchers`() {
        val doc = AstGrep("javascript", "foo(1); foo(2); if (x) { foo(3); bar(40); }")
        val foo = js("foo(\$A)")
        assertEquals(listOf("foo(2)", "foo(3)"), doc.texts(AllMatcher(listOf(foo, Matcher.not(js("foo(1)"))))))
        assertEquals(listOf("foo(3)"), doc.texts(AllMatcher(listOf(foo, Matcher.inside(js("if (\$C) { \$\$\$B }"))))))
        // The if statement holds foo(3) but doesn't fit $S;, so it is left out.
        assertEquals(listOf("foo(1);", "foo(2);", "foo(3);"), doc.texts(AllMatcher(listOf(js("\$S;"), Matcher.has(foo)))))
        val statement = js("\$F(\$A);")
        assertEquals(listOf("foo(1);"), doc.texts(AllMatcher(listOf(statement, Matcher.precedes(js("foo(2);"))))))
        // foo(2); follows foo(1);, and bar(40); follows foo(3); inside the block, while foo(1);
        // and foo(3); have no earlier sibling.
        assertEquals(listOf("foo(2);", "bar(40);"), doc.texts(AllMatcher(listOf(statement, Matcher.follows(js("foo(\$N);"))))))
        val large = Matcher.predicate { d, node -> node.kind == "number" && d.text(node).toInt() > 2 }
        assertEquals(listOf("3", "40"), doc.texts(large))
    }
}
