import com.altatix.astgrep.AstGrep
import com.altatix.astgrep.Pattern

/** Finds the calls of add in a small JavaScript snippet, prints their captures, then swaps their arguments. */
fun main() {
    val doc = AstGrep("javascript", "const total = add(price, tax);\nlog(add(1, 2));\n")
    val pattern = Pattern.compile("javascript", "add(\$A, \$B)")
    for (match in doc.findAll(pattern)) {
        println("${match.text}: A = ${match.capture("A")}, B = ${match.capture("B")}")
    }
    println(doc.replaceAll(pattern, "add(\$B, \$A)"))
}
