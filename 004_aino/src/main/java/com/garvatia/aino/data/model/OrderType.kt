/*
 * Holds exactly two constants, ASC and DESC, with ordinals 0 and 1 in the order they are declared.
 */
package com.garvatia.aino.data.model

enum class OrderType {
    ASC,
    DESC
}
