/*
 * Public operations check for finite inputs, reduce arguments into ranges where a series converges
 * quickly, and then call private *Work helpers. Those helpers hold every intermediate at 64
 * significant digits through work and divideWork. Transcendental results pass through finish,
 * which caps integer digits at 44 and rounds to 12 fraction digits; divide rounds its quotient to
 * the same scale directly. A series loop stops once a term falls to 1E-60 of the running sum, and
 * throws IllegalArgumentException after 2048 terms. Powers, logarithms and hyperbolic functions
 * share expWork and lnWork, and the constants built on pi come from DefaultConstants.
 */
package com.garvatia.aino.utils.libs.evaluator

import io.github.kormium.decimal.Decimal
import io.github.kormium.decimal.RoundingMode

/**
 * Scalar arithmetic and transcendental functions over arbitrary-precision decimals.
 *
 * Series intermediates are kept at a fixed number of significant digits, and
 * transcendental results are rounded half-even to the evaluator's twelve-digit
 * presentation scale.
 */
object DecimalMath {
    /**
     * Fraction digits of each divide quotient and each finish result, so 2/3 comes back as
     * 0.666666666667 under half-even rounding.
     */
    const val DIVISION_SCALE = 12

    /**
     * Significant digits that work keeps on intermediates; divideWork also sizes its quotient
     * scale from this value.
     */
    private const val WORK_PRECISION = 64
    /**
     * Cap on series terms; a series that has not met smallEnough by then throws
     * IllegalArgumentException.
     */
    private const val MAX_ITERATIONS = 2_048

    private val rounding = RoundingMode.HALF_EVEN
    private val two = Decimal.of(2)
    private val half = Decimal("0.5")
    /**
     * Relative cutoff for smallEnough: a term at most 1E-60 of the sum only touches the last few
     * of the 64 working digits, well past the 12 that finish keeps.
     */
    private val epsilon = Decimal("1E-60")

    private val pi = DefaultConstants.PI.value
    /**
     * Held at 78 fraction digits, wider than the 64 working significant digits.
     */
    private val halfPi = pi.div(two, 78, rounding)
    private val quarterPi = halfPi.div(two, 78, rounding)
    private val twoPi = pi * two
    /**
     * lnWork adds this wholePower times to undo the power-of-ten scaling of wide-range arguments.
     */
    private val lnTen =
        Decimal("2.302585092994045684017991454684364207601101488628772976033327900967572609677352480236")

    /**
     * Returns its argument so it can wrap a value inline, as atan, asin, acos and cosh do.
     */
    fun requireFinite(value: Decimal): Decimal {
        require(value.isFinite()) { "Evaluator numbers must be finite" }
        return value
    }

    fun divide(left: Decimal, right: Decimal): Decimal {
        requireFinite(left)
        requireFinite(right)
        require(!right.isZero()) { "Division by zero" }
        return left.div(right, DIVISION_SCALE, rounding)
    }

    /**
     * Only finiteness and a nonzero divisor are checked; the remainder is not rounded to
     * DIVISION_SCALE.
     */
    fun remainder(left: Decimal, right: Decimal): Decimal {
        requireFinite(left)
        requireFinite(right)
        require(!right.isZero()) { "Remainder by zero" }
        return left.rem(right)
    }

    /**
     * Integer exponents are raised exactly by binary squaring; any other exponent goes through
     * exp(exponent·ln base) and then finish.
     */
    fun pow(base: Decimal, exponent: Decimal): Decimal {
        requireFinite(base)
        requireFinite(exponent)
        // Stripping trailing zeros lets 3.00 count as the integer 3, because its scale drops to
        // zero.
        val integerExponent = exponent.stripTrailingZeros()
        if (integerExponent.scale <= 0) {
            // The exponent is bounded first so the Int conversion stays in range.
            require(exponent.abs() <= Decimal.of(10_000)) { "Integer exponent exceeds 10000" }
            val power = exponent.toIntExact()
            // This runs before the zero-base check, so 0^0 returns one.
            if (power == 0) return Decimal.ONE
            require(!base.isZero() || power > 0) { "Zero cannot have a negative exponent" }
            val magnitude = if (power < 0) -power else power
            // n copies of a p-digit coefficient multiply to at most p·n digits, so a 20-digit base
            // allows an exponent up to 5000.
            require(base.precision.toLong() * magnitude <= 100_000L) {
                "Power exceeds the coefficient digit limit"
            }
            // Exact products add scales, so the result has scale·n fraction digits and about
            // (precision − scale)·n integer digits; both are bounded before any multiply runs.
            val exactScale = base.scale.toLong() * magnitude
            val exactIntegerDigits = (base.precision.toLong() - base.scale) * magnitude
            require(exactScale in -100_000L..100_000L && exactIntegerDigits in -100_000L..100_000L) {
                "Power exceeds the decimal scale or magnitude limit"
            }
            var repeatedSquare = base
            var remaining = magnitude
            var result = Decimal.ONE
            // For power 10: remaining 10 squares to 4; 5 sets result 4 and squares to 16; 2
            // squares to 256; 1 sets result 1024. The last square is skipped once remaining
            // reaches zero.
            while (remaining > 0) {
                if (remaining % 2 == 1) result *= repeatedSquare
                remaining /= 2
                if (remaining > 0) repeatedSquare *= repeatedSquare
            }
            // Positive powers stay exact; negative ones take the reciprocal through divide, so
            // 2^-3 gives 0.125000000000.
            return if (power < 0) divide(Decimal.ONE, result) else result
        }

        // A fractional exponent needs a real logarithm, so negative bases are rejected and a zero
        // base returns zero only for a positive exponent.
        require(base >= Decimal.ZERO) { "A fractional power requires a nonnegative base" }
        if (base.isZero()) {
            require(exponent > Decimal.ZERO) { "Zero cannot have a negative exponent" }
            return Decimal.ZERO
        }
        // For example, 2^0.5 becomes exp(0.5·0.6931…) ≈ 1.414213562373; expWork rejects any
        // product beyond ±100.
        return finish(expWork(multiply(exponent, lnWork(base))))
    }

    fun ln(value: Decimal): Decimal {
        requireFinite(value)
        return finish(lnWork(value))
    }

    fun log(value: Decimal, base: Decimal): Decimal {
        requireFinite(value)
        requireFinite(base)
        require(base > Decimal.ZERO && base != Decimal.ONE) {
            "Logarithm base must be positive and different from one"
        }
        // Change of base divides the two logarithms; base one is excluded above because its
        // logarithm is zero, and lnWork rejects nonpositive values.
        return finish(divideWork(lnWork(value), lnWork(base)))
    }

    /**
     * Angles are folded into [−π, π] first, so the Taylor series starts near zero.
     */
    fun sin(value: Decimal): Decimal = finish(sinWork(reduceAngle(value)))
    fun cos(value: Decimal): Decimal = finish(cosWork(reduceAngle(value)))

    /**
     * Sine and cosine share one reduced angle; a cosine of at most 1E-20 in magnitude, as near
     * ±π/2, is treated as a pole.
     */
    fun tan(value: Decimal): Decimal {
        val angle = reduceAngle(value)
        val cosine = cosWork(angle)
        require(cosine.abs() > Decimal("1E-20")) { "Tangent is undefined or too close to a pole" }
        return finish(divideWork(sinWork(angle), cosine))
    }

    fun atan(value: Decimal): Decimal = finish(atanWork(requireFinite(value)))
    fun asin(value: Decimal): Decimal = finish(asinWork(requireFinite(value)))
    /**
     * acos x = π/2 − asin x; asinWork enforces the [−1, 1] domain.
     */
    fun acos(value: Decimal): Decimal = finish(halfPi - asinWork(requireFinite(value)))

    fun sinh(value: Decimal): Decimal {
        requireFinite(value)
        if (value.isZero()) return finish(Decimal.ZERO)
        // Near zero, (eˣ − e⁻ˣ)/2 would cancel, so for |x| ≤ 1 the series is summed directly; each
        // term is the previous one times x²/(2n(2n+1)), giving x³/6 at n = 1.
        if (value.abs() <= Decimal.ONE) {
            val square = multiply(value, value)
            var term = value
            var sum = value
            for (n in 1..MAX_ITERATIONS) {
                term = divideWork(multiply(term, square), Decimal.of(2L * n * (2L * n + 1L)))
                sum = work(sum + term)
                if (smallEnough(term, sum)) return finish(sum)
            }
            throw IllegalArgumentException("Hyperbolic sine series did not converge")
        }
        // Beyond one, the value is computed for |x| and the sign is restored, because sinh is odd;
        // expWork limits |x| to 100.
        val positive = expWork(value.abs())
        val result = divideWork(positive - divideWork(Decimal.ONE, positive), two)
        return finish(if (value.signum() < 0) -result else result)
    }

    fun cosh(value: Decimal): Decimal {
        // cosh is even, so only |x| is exponentiated, and the reciprocal supplies e⁻ˣ.
        val positive = expWork(requireFinite(value).abs())
        return finish(divideWork(positive + divideWork(Decimal.ONE, positive), two))
    }

    fun tanh(value: Decimal): Decimal {
        requireFinite(value)
        // At |x| ≥ 20, 1 − |tanh x| is about 2e⁻⁴⁰ ≈ 8.5E-18, which rounds away at 12 fraction
        // digits.
        if (value.abs() >= Decimal.of(20)) return finish(Decimal.of(value.signum()))
        // Below 1E-20, tanh x differs from x by about x³/3, far under the kept digits.
        if (value.abs() < Decimal("1E-20")) return finish(value)
        // Here |2x| < 40, which stays inside expWork's limit.
        val exponential = expWork(value * two)
        return finish(divideWork(exponential - Decimal.ONE, exponential + Decimal.ONE))
    }

    /**
     * Integer digits are precision − scale, so 123.45 has 5 − 2 = 3; more than 44 is rejected
     * before rounding to 12 fraction digits, and zero skips the check.
     */
    private fun finish(value: Decimal): Decimal {
        requireFinite(value)
        if (!value.isZero()) {
            val integerDigits = value.precision.toLong() - value.scale
            require(integerDigits <= 44) { "Scientific result exceeds 44 integer digits" }
        }
        return value.setScale(DIVISION_SCALE, rounding)
    }

    /**
     * Lowers the scale by the excess precision, so precision 70 at scale 80 becomes scale 74 and
     * keeps 64 digits.
     */
    private fun work(value: Decimal): Decimal =
        if (value.isZero() || value.precision <= WORK_PRECISION) {
            value
        } else {
            value.setScale(
                value.scale - (value.precision - WORK_PRECISION),
                rounding,
            )
        }

    private fun multiply(left: Decimal, right: Decimal): Decimal = work(left * right)

    /**
     * Picks a scale that gives about 64 significant digits, because the quotient's integer digits
     * are roughly left's minus right's; 1/3 gets scale 64 + 1 − 1 = 64.
     */
    private fun divideWork(left: Decimal, right: Decimal): Decimal {
        require(!right.isZero()) { "Division by zero" }
        if (left.isZero()) return Decimal.ZERO
        val requiredScale =
            WORK_PRECISION.toLong() +
                right.precision.toLong() -
                right.scale -
                left.precision.toLong() +
                left.scale
        // The Long sum can leave Int range for extreme scales, and div takes an Int scale.
        require(requiredScale in Int.MIN_VALUE.toLong()..Int.MAX_VALUE.toLong()) {
            "Working scale exceeds the supported range"
        }
        return work(left.div(right, requiredScale.toInt(), rounding))
    }

    private fun smallEnough(term: Decimal, sum: Decimal): Boolean =
        term.isZero() || term.abs() <= sum.abs() * epsilon

    private fun lnWork(value: Decimal): Decimal {
        require(value > Decimal.ZERO) { "Logarithm requires a positive argument" }
        if (value == Decimal.ONE) return Decimal.ZERO
        // ln(x) = 2·atanh((x - 1)/(x + 1)); far from one, x is scaled into [1, 10)
        // and its fourth root is taken, so the series result is multiplied by 8.
        val useWideRange = value < half || value > two
        // wholePower is the exponent of the leading digit: 1234.5 (precision 5, scale 1) gives 3
        // and 0.03 gives −2, so moving the point yields 1.2345 and 3.
        val wholePower =
            if (useWideRange) {
                value.precision.toLong() - value.scale - 1L
            } else {
                0L
            }
        require(wholePower in Int.MIN_VALUE.toLong() + 1L..Int.MAX_VALUE.toLong()) {
            "Logarithm argument scale is out of range"
        }
        val normalized = value.movePointLeft(wholePower.toInt())
        val series =
            if (useWideRange) {
                sqrtWork(sqrtWork(normalized))
            } else {
                normalized
            }
        val coefficient = if (useWideRange) Decimal.of(8) else two

        // The loop sums atanh t = t + t³/3 + t⁵/5 + …; for x = 2, t = 1/3 and 2·(0.3333 + 0.0123 +
        // 0.0008 + …) ≈ 0.6931.
        val t = divideWork(series - Decimal.ONE, series + Decimal.ONE)
        val t2 = multiply(t, t)
        var odd = t
        var sum = t
        for (n in 1..MAX_ITERATIONS) {
            odd = multiply(odd, t2)
            val term = divideWork(odd, Decimal.of(2L * n + 1L))
            sum = work(sum + term)
            if (smallEnough(term, sum)) {
                // The wholePower·ln 10 term restores the power of ten divided out above; it is
                // zero in the narrow range.
                return work(sum * coefficient + lnTen * Decimal.of(wholePower))
            }
        }
        throw IllegalArgumentException("Logarithm series did not converge")
    }

    /**
     * Halves |x| until it is at most 0.5, sums the Taylor series, then squares once per halving; x
     * = 3 reaches 0.375 after three halvings and is squared three times.
     */
    private fun expWork(value: Decimal): Decimal {
        require(value.abs() <= Decimal.of(100)) { "Exponential argument exceeds 100" }
        if (value.isZero()) return Decimal.ONE
        var halvings = 0
        var reduced = value.abs()
        while (reduced > half) {
            reduced = divideWork(reduced, two)
            halvings++
        }

        var term = Decimal.ONE
        var sum = Decimal.ONE
        for (n in 1..MAX_ITERATIONS) {
            term = divideWork(multiply(term, reduced), Decimal.of(n))
            sum = work(sum + term)
            if (smallEnough(term, sum)) {
                repeat(halvings) { sum = multiply(sum, sum) }
                // Negative arguments reuse the positive result and take its reciprocal.
                return if (value.signum() < 0) divideWork(Decimal.ONE, sum) else sum
            }
        }
        throw IllegalArgumentException("Exponential series did not converge")
    }

    /**
     * Newton's step g ← (g + v/g)/2 runs from a power-of-ten guess; it stops when the step is zero
     * or within 1E-60 of the guess, and fails after 256 rounds.
     */
    private fun sqrtWork(value: Decimal): Decimal {
        require(value >= Decimal.ZERO) { "Square root requires a nonnegative argument" }
        if (value.isZero()) return Decimal.ZERO
        val wholePower = value.precision.toLong() - value.scale - 1L
        // Halves the leading-digit exponent: 1234.5 (wholePower 3) starts at 1E2, while 0.005
        // (wholePower −3) truncates toward zero to 1E-1.
        val exponent =
            if (wholePower >= 0L) {
                (wholePower + 1L) / 2L
            } else {
                wholePower / 2L
            }
        var guess = Decimal("1E$exponent")
        repeat(256) {
            val next = divideWork(guess + divideWork(value, guess), two)
            if (next == guess || smallEnough(next - guess, next)) return next
            guess = next
        }
        throw IllegalArgumentException("Square root did not converge")
    }

    private fun reduceAngle(value: Decimal): Decimal {
        requireFinite(value)
        require(value.abs() <= Decimal("1E20")) { "Trigonometric argument exceeds 1E20 radians" }
        // A single shift by 2π puts the remainder in [−π, π] whatever its sign, so 7 becomes about
        // 0.7168.
        var angle = value.rem(twoPi)
        if (angle > pi) angle -= twoPi
        if (angle < -pi) angle += twoPi
        return work(angle)
    }

    /**
     * Each term is the previous one times −x²/(2n(2n+1)), giving x − x³/6 + x⁵/120 − …
     */
    private fun sinWork(value: Decimal): Decimal {
        if (value.isZero()) return Decimal.ZERO
        val square = multiply(value, value)
        var term = value
        var sum = value
        for (n in 1..MAX_ITERATIONS) {
            term = -divideWork(multiply(term, square), Decimal.of(2L * n * (2L * n + 1L)))
            sum = work(sum + term)
            if (smallEnough(term, sum)) return sum
        }
        throw IllegalArgumentException("Sine series did not converge")
    }

    /**
     * Terms follow −x²/((2n−1)(2n)), so n = 1 gives −x²/2; a zero angle gives a zero term and
     * returns one at once.
     */
    private fun cosWork(value: Decimal): Decimal {
        val square = multiply(value, value)
        var term = Decimal.ONE
        var sum = Decimal.ONE
        for (n in 1..MAX_ITERATIONS) {
            term = -divideWork(multiply(term, square), Decimal.of((2L * n - 1L) * (2L * n)))
            sum = work(sum + term)
            if (smallEnough(term, sum)) return sum
        }
        throw IllegalArgumentException("Cosine series did not converge")
    }

    /**
     * Odd symmetry handles negatives, π/2 − atan(1/x) handles x > 1, and π/4 + atan((x−1)/(x+1))
     * maps (0.5, 1] to [−1/3, 0], so the series only sees |x| ≤ 0.5.
     */
    private fun atanWork(value: Decimal): Decimal {
        if (value.isZero()) return Decimal.ZERO
        if (value.signum() < 0) return -atanWork(-value)
        if (value > Decimal.ONE) return work(halfPi - atanWork(divideWork(Decimal.ONE, value)))
        if (value > half) {
            val tangent = divideWork(value - Decimal.ONE, value + Decimal.ONE)
            return work(quarterPi + atanWork(tangent))
        }

        val square = multiply(value, value)
        var odd = value
        var sum = value
        for (n in 1..MAX_ITERATIONS) {
            odd = -multiply(odd, square)
            val term = divideWork(odd, Decimal.of(2L * n + 1L))
            sum = work(sum + term)
            if (smallEnough(term, sum)) return sum
        }
        throw IllegalArgumentException("Arctangent series did not converge")
    }

    /**
     * asin x = atan(x/√(1 − x²)); ±1 are answered directly because the root would be zero, and
     * below 1E-30 x itself is returned.
     */
    private fun asinWork(value: Decimal): Decimal {
        require(value.abs() <= Decimal.ONE) { "Arcsine/arccosine argument must be between -1 and 1" }
        if (value == Decimal.ONE) return halfPi
        if (value == -Decimal.ONE) return -halfPi
        if (value.abs() < Decimal("1E-30")) return value
        val denominator = sqrtWork(Decimal.ONE - value * value)
        return atanWork(divideWork(value, denominator))
    }
}
