/*
 * Four cash kinds, including separate HIDDEN and NONE constants.
 */
package com.garvatia.aino.data.model

enum class CashType {
    HIDDEN,
    CASH,
    NON_CASH,
    NONE
}
