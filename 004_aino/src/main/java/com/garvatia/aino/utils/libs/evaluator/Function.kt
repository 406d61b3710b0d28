package com.garvatia.aino.utils.libs.evaluator

import io.github.kormium.decimal.Decimal

/**
 * A function an expression may call by name, taking a number of arguments within argsCount.
 */
abstract class Function(val name: String, val argsCount: IntRange) {
    constructor(name: String, argsCount: Int) : this(name, argsCount..argsCount)

    abstract fun invoke(vararg args: Any): Decimal

    /** Every argument must be a number; a boolean argument is an error. */
    protected fun decimalArguments(args: Array<out Any>): List<Decimal> = args.map {
        require(it is Decimal) { "Function '$name' takes numbers only" }
        DecimalMath.requireFinite(it)
    }
}

abstract class OneNumberArgumentFunction(name: String) : Function(name, 1) {
    abstract fun invokeInternal(arg: Decimal): Decimal

    override fun invoke(vararg args: Any): Decimal =
        DecimalMath.requireFinite(invokeInternal(decimalArguments(args).single()))
}
