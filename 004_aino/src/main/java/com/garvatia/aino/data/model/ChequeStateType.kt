/*
 * Five cheque states, matching ChequeStatus except that there is no OVERDUE entry.
 */
package com.garvatia.aino.data.model

enum class ChequeStateType {
    REGULAR,
    COLLECTED,
    IN_COLLECTION,
    SPENT,
    RETURNED,
}
