/*
 * A pattern goal with an optional name and no node kind; count three means multiple.
 */
package com.altatix.astgrep

public class Variable(public val name: String?, public val count: Int) : Goal{
    override val kindId: Int?
        get() = null

    public val multiple: Boolean get() = count == 3
}
