/*
 * Defines the evaluator's built-in math functions, mostly by wrapping a Decimal lambda in one of
 * two adapters: unary for one argument, aggregate for two or more.
 */
package com.garvatia.aino.utils.libs.evaluator

import io.github.kormium.decimal.Decimal
import io.github.kormium.decimal.RoundingMode

object DefaultFunctions {

    /**
     * OneNumberArgumentFunction handles the argument and passes invokeInternal a single Decimal.
     */
    private fun unary(name: String, calculate: (Decimal) -> Decimal): Function =
        object : OneNumberArgumentFunction(name) {
            override fun invokeInternal(arg: Decimal): Decimal = calculate(arg)
        }

    /**
     * Accepts two or more arguments, converts them with decimalArguments, and passes the result
     * through DecimalMath.requireFinite.
     */
    private fun aggregate(name: String, calculate: (List<Decimal>) -> Decimal): Function =
        object : Function(
            name,
            IntRange(2, Int.MAX_VALUE)
        ) {
            override fun invoke(vararg args: Any): Decimal =
                DecimalMath.requireFinite(calculate(decimalArguments(args)))
        }

    val ABS: Function = unary("abs") { it.abs() }
    val ACOS: Function = unary("acos") { value -> DecimalMath.acos(value) }
    val ASIN: Function = unary("asin") { value -> DecimalMath.asin(value) }
    val ATAN: Function = unary("atan") { value -> DecimalMath.atan(value) }
    val COS: Function = unary("cos") { value -> DecimalMath.cos(value) }
    val COSH: Function = unary("cosh") { value -> DecimalMath.cosh(value) }
    val SINH: Function = unary("sinh") { value -> DecimalMath.sinh(value) }
    val SIN: Function = unary("sin") { value -> DecimalMath.sin(value) }
    val TAN: Function = unary("tan") { value -> DecimalMath.tan(value) }
    val TANH: Function = unary("tanh") { value -> DecimalMath.tanh(value) }

    /**
     * Rounds to scale zero toward positive infinity, so 1.2 gives 2 and -1.2 gives -1, while FLOOR
     * gives 1 and -2.
     */
    val CEIL: Function = unary("ceil") { it.setScale(0, RoundingMode.CEILING) }
    val FLOOR: Function = unary("floor") { it.setScale(0, RoundingMode.FLOOR) }
    /**
     * Ties go to the even neighbour: 2.5 gives 2, and 3.5 gives 4.
     */
    val ROUND: Function = unary("round") { it.setScale(0, RoundingMode.HALF_EVEN) }
    val LN: Function = unary("ln") { value -> DecimalMath.ln(value) }

    /**
     * Takes exactly two arguments, passed to DecimalMath.log in call order.
     */
    val LOG: Function = object : Function("log", 2) {
        override fun invoke(vararg args: Any): Decimal {
            val params = decimalArguments(args)
            return DecimalMath.log(params[0], params[1])
        }
    }

    /**
     * The !! relies on the declared minimum of two arguments, so the list is never empty here.
     */
    val MIN: Function =
        aggregate("min") { values -> values.minOrNull()!! }
    val MAX: Function =
        aggregate("max") { values -> values.maxOrNull()!! }
    val SUM: Function =
        aggregate("sum") { values -> values.fold(Decimal.ZERO) { acc, value -> acc + value } }
    /**
     * Sums, then divides by the count, so avg(1, 2, 6) gives 9 / 3 = 3.
     */
    val AVG: Function = aggregate("avg") { values ->
        val size = values.size

        DecimalMath.divide(values.fold(Decimal.ZERO) { acc, value -> acc + value }, Decimal.of(size))
    }

    /**
     * Holds every function declared above, in a fixed order.
     */
    val ALL: List<Function> = listOf(
        ABS, ACOS, ASIN, ATAN, COS, COSH, SINH, SIN, TAN, TANH, CEIL, FLOOR,
        ROUND, LN, LOG, MIN, MAX, AVG, SUM,
    )
}
