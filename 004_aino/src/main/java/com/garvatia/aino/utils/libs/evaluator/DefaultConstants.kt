/*
 * Defines the built-in constants pi and e as validated Constant values, with ALL listing both;
 * DecimalMath derives its angle constants from PI's value.
 */
package com.garvatia.aino.utils.libs.evaluator

import io.github.kormium.decimal.Decimal

object DefaultConstants {
    val PI =
        Constant(
            name = "pi",
            value = Decimal("3.141592653589793238462643383279502884197169399375105820974944592307816406286208998628"),
        )

    val E =
        Constant(
            name = "e",
            value = Decimal("2.718281828459045235360287471352662497757247093699959574966967627724076630353547594571"),
        )

    val ALL: List<Constant> = listOf(PI, E)
}
