// Stand-in for io.github.kormium.decimal.RoundingMode (not served by any registry): the rounding
// modes this program names, each handing on to java.math.RoundingMode.
package io.github.kormium.decimal

enum class RoundingMode(internal val java: java.math.RoundingMode) {
    UP(java.math.RoundingMode.UP),
    DOWN(java.math.RoundingMode.DOWN),
    CEILING(java.math.RoundingMode.CEILING),
    FLOOR(java.math.RoundingMode.FLOOR),
    HALF_UP(java.math.RoundingMode.HALF_UP),
    HALF_DOWN(java.math.RoundingMode.HALF_DOWN),
    HALF_EVEN(java.math.RoundingMode.HALF_EVEN),
}
