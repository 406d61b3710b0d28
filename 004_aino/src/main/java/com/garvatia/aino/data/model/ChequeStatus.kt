/*
 * The same names as ChequeStateType plus OVERDUE, declared in a different order, so ordinals
 * differ.
 */
package com.garvatia.aino.data.model

enum class ChequeStatus {
    REGULAR,
    IN_COLLECTION,
    COLLECTED,
    RETURNED,
    SPENT,
    OVERDUE
}
