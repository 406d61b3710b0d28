/*
 * Names a finite Decimal value; construction fails through require when the name is empty or the
 * value is not finite.
 */
package com.garvatia.aino.utils.libs.evaluator

import io.github.kormium.decimal.Decimal

data class Constant(val name: String, val value: Decimal) {
    init {
        require(name.isNotEmpty()) { "A constant must have a name" }
        require(value.isFinite()) { "Evaluator constants must be finite" }
    }
}
