// Stand-in for io.github.kormium.decimal.Decimal (not served by any registry): an immutable
// arbitrary-precision decimal with the members this program calls, handing on to
// java.math.BigDecimal. Values are always finite.
package io.github.kormium.decimal

import java.math.BigDecimal
import java.math.BigInteger
import java.math.MathContext

class Decimal private constructor(val value: BigDecimal) : Comparable<Decimal> {

    constructor(text: String) : this(parseBig(text))

    val precision: Int get() = value.precision()
    val scale: Int get() = value.scale()

    fun isFinite(): Boolean = true
    fun isZero(): Boolean = value.signum() == 0
    fun signum(): Int = value.signum()
    fun abs(): Decimal = Decimal(value.abs())
    fun negate(): Decimal = Decimal(value.negate())

    operator fun plus(other: Decimal): Decimal = Decimal(value.add(other.value))
    operator fun minus(other: Decimal): Decimal = Decimal(value.subtract(other.value))
    operator fun times(other: Decimal): Decimal = Decimal(value.multiply(other.value))
    operator fun unaryMinus(): Decimal = negate()

    /** Exact quotient; throws ArithmeticException when it does not terminate. */
    operator fun div(other: Decimal): Decimal = Decimal(value.divide(other.value))
    fun div(other: Decimal, scale: Int, rounding: RoundingMode): Decimal =
        Decimal(value.divide(other.value, scale, rounding.java))

    operator fun rem(other: Decimal): Decimal = Decimal(value.remainder(other.value))

    fun setScale(scale: Int, rounding: RoundingMode): Decimal = Decimal(value.setScale(scale, rounding.java))
    fun round(precision: Int, rounding: RoundingMode): Decimal =
        Decimal(value.round(MathContext(precision, rounding.java)))
    fun stripTrailingZeros(): Decimal = Decimal(value.stripTrailingZeros())
    fun movePointLeft(n: Int): Decimal = Decimal(value.movePointLeft(n))
    fun movePointRight(n: Int): Decimal = Decimal(value.movePointRight(n))
    fun max(other: Decimal): Decimal = if (this >= other) this else other
    fun min(other: Decimal): Decimal = if (this <= other) this else other

    fun toIntExact(): Int = value.intValueExact()
    fun toLongExact(): Long = value.longValueExact()
    fun toInt(): Int = value.toInt()
    fun toLong(): Long = value.toLong()
    fun toDouble(): Double = value.toDouble()
    fun toFloat(): Float = value.toFloat()
    fun toBigDecimal(): BigDecimal = value
    fun toPlainString(): String = value.toPlainString()

    override fun compareTo(other: Decimal): Int = value.compareTo(other.value)

    /** Numeric equality: 1.0 equals 1.00. */
    override fun equals(other: Any?): Boolean = other is Decimal && value.compareTo(other.value) == 0
    override fun hashCode(): Int = value.stripTrailingZeros().hashCode()
    override fun toString(): String = value.toPlainString()

    companion object {
        val ZERO = Decimal(BigDecimal.ZERO)
        val ONE = Decimal(BigDecimal.ONE)
        val TEN = Decimal(BigDecimal.TEN)

        fun of(value: Int): Decimal = Decimal(BigDecimal.valueOf(value.toLong()))
        fun of(value: Long): Decimal = Decimal(BigDecimal.valueOf(value))
        fun of(value: Double): Decimal {
            require(value.isFinite()) { "Decimal values must be finite" }
            return Decimal(BigDecimal.valueOf(value))
        }
        fun of(value: BigDecimal): Decimal = Decimal(value)
        fun of(unscaled: BigInteger, scale: Int): Decimal = Decimal(BigDecimal(unscaled, scale))

        /** Parses plain or exponent notation; throws IllegalArgumentException on anything else. */
        fun parse(text: String): Decimal = Decimal(parseBig(text))
        fun parseOrNull(text: String): Decimal? = try { parse(text) } catch (_: IllegalArgumentException) { null }

        private fun parseBig(text: String): BigDecimal = try {
            BigDecimal(text.trim())
        } catch (error: NumberFormatException) {
            throw IllegalArgumentException("Invalid decimal: $text", error)
        }
    }
}
