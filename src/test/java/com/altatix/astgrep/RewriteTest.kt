/*
 * Checks how matches are rewritten: string templates through replaceAll and replaceFirst, a lambda
 * replacer passed to edits and then apply, reindenting of multi-line replacements, and structural
 * templates in JavaScript and Python.
 */
package com.altatix.astgrep

import kotlin.test.Test
import kotlin.test.assertEquals

class RewriteTest {
    private val foo = Pattern.compile("javascript", "foo(\$\$\$ARGS)")

    @Test
    fun `rewrites matches with templates and replacers`() {
        val doc = AstGrep("javascript", "foo(1, 2);\nbar(foo(3));")
        // The two matches don't overlap, so the inner foo(3) is rewritten too.
        assertEquals("baz(1, 2);\nbar(baz(3));", doc.replaceAll(foo, "baz(\$\$\$ARGS)"))
        assertEquals("baz(0, 1, 2);\nbar(foo(3));", doc.replaceFirst(foo, "baz(0, \$\$\$ARGS)"))
        assertEquals(doc.source, doc.replaceFirst(Pattern.compile("javascript", "qux(\$A)"), "x"))
        assertEquals("[1, 2];\nbar([3]);", doc.apply(doc.edits(foo) { "[${it.captureMany("ARGS")}]" }))
        // The edit ends where the pattern does, so the unmatched semicolon stays.
        val let = AstGrep("javascript", "let a = 1;")
        assertEquals("let b = 1;", let.replaceAll(Pattern.compile("javascript", "let a = \$V"), "let b = \$V"))
        val empty = AstGrep("javascript", "let a = foo(1);")
        // $$$X captures nothing before the 1, so foo(1) fits foo($$$X, 1).
        assertEquals("let b = 2;", empty.replaceAll(Pattern.compile("javascript", "let a = foo(\$\$\$X, 1)"), "let b = 2"))
    }

    @Test
    fun `reindents a multi-line replacement to the matched node`() {
        val doc = AstGrep("javascript", "if (x) {\n    log(function () {\n        return 1;\n    });\n}")
        val expected = "if (x) {\n    wrap(\n      function () {\n          return 1;\n      }\n    );\n}"
        // Template lines after the first take the 4-space indent of the match, putting $F at
        // column 6; the later lines of the capture keep their depth beyond the 4 spaces of the
        // line where log began, moving from 8 and 4 to 10 and 6.
        assertEquals(expected, doc.replaceAll(Pattern.compile("javascript", "log(\$F)"), "wrap(\n  \$F\n)"))
    }

    @Test
    fun `renders structural templates in javascript and python`() {
        val swap = Pattern.compile("javascript", "foo(\$A, \$B)")
        val doc = AstGrep("javascript", "foo(1, g(2));")
        assertEquals("bar(g(2), 1);", doc.apply(doc.edits(swap, Replacer.structural("javascript", "bar(\$B, \$A)"))))
        val python = AstGrep("python", "foo(x, y)\n")
        val edits = python.edits(Pattern.compile("python", "foo(\$A, \$B)"), Replacer.structural("python", "bar(\$B, \$A)"))
        assertEquals("bar(y, x)\n", python.apply(edits))
        val spread = AstGrep("javascript", "foo(1, 2);")
        assertEquals("bar(0, 1, 2);", spread.apply(spread.edits(foo, Replacer.structural("javascript", "bar(0, \$\$\$ARGS)"))))
    }
}
