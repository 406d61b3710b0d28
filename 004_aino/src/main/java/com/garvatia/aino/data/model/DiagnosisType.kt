/*
 * Defines three diagnosis kinds, DEBTOR, CREDITOR and ZERO, for exhaustive matching.
 */
package com.garvatia.aino.data.model

enum class DiagnosisType {
    DEBTOR,
    CREDITOR,
    ZERO
}
