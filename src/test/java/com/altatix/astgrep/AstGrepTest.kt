/*
 * Exercises the document operations of AstGrep on small inline sources: parsing with its error
 * flag, turning byte offsets into positions, matching one given node, applying and reparsing
 * edits, and carrying edits made in an injected script back into its HTML host. Refused input is
 * expected to throw IllegalArgumentException.
 */
package com.altatix.astgrep

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class AstGrepTest {
    @Test
    fun `parses source and places byte offsets by line and code point`() {
        val doc = AstGrep("javascript", "let s = \"é\";\nlet t = 1;")
        assertFalse(doc.hasError)
        assertEquals("let t = 1;", doc.text(doc.root.children[1]))
        // Byte 11 is the closing quote; é fills bytes 9 and 10 yet counts as one code point, hence
        // 10 beside 11 in the expected position.
        assertEquals(Position(0, 10, 11, 11), doc.position(11))
        assertEquals(Position(1, 4, 4, 18), doc.position(18))
        // Byte 10 lies inside é.
        assertFailsWith<IllegalArgumentException> { doc.position(10) }
        assertTrue(AstGrep("javascript", "let = ;").hasError)
    }

    @Test
    fun `matches one node of its own document only`() {
        val doc = AstGrep("javascript", "foo(1);")
        val pattern = Pattern.compile("javascript", "foo(\$A)")
        val call = doc.root.walk().first { it.kind == "call_expression" }
        assertEquals("1", doc.match(call, pattern)?.capture("A"))
        // The root isn't itself a call, and match tries only the node it is given, not its
        // descendants.
        assertNull(doc.match(doc.root, pattern))
        val other = AstGrep("javascript", "foo(1);")
        assertFailsWith<IllegalArgumentException> { doc.match(other.root.walk().first { it.kind == "call_expression" }, pattern) }
    }

    @Test
    fun `applies ordered disjoint edits and reparses the result`() {
        val doc = AstGrep("javascript", "a + é")
        assertFailsWith<IllegalArgumentException> { doc.apply(listOf(Edit(0, 3, "x"), Edit(2, 4, "y"))) }
        // In "a + é" the é takes bytes 4 and 5, so an edit ending at 5 would split it.
        assertFailsWith<IllegalArgumentException> { doc.apply(listOf(Edit(4, 5, "y"))) }
        // The edits go in ascending order and the last covers é whole, giving "x * y", which
        // edited parses anew for the search below.
        val edited = doc.edited(listOf(Edit(0, 1, "x"), Edit(2, 3, "*"), Edit(4, 6, "y")))
        assertEquals("y", edited.find("x * \$B")?.capture("B"))
    }

    @Test
    fun `maps edits of an injected script back to the html host`() {
        val html = AstGrep("html", "<p>foo(1)</p>\n<script>foo(2);</script>")
        val content = html.root.walk().first { it.kind == "raw_text" }
        val injection = Injection(content, AstGrep("javascript", html.text(content)))
        val edits = injection.document.edits(Pattern.compile("javascript", "foo(\$A)"), Template("bar(\$A)"))
        assertEquals("<p>foo(1)</p>\n<script>bar(2);</script>", html.apply(edits.map(injection::inHost)))
        assertFailsWith<IllegalArgumentException> { injection.inHost(Edit(0, content.endByte - content.startByte + 1, "")) }
    }
}
