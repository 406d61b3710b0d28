/*
 * Marks which side of a balance a value falls on, debtor or creditor.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
enum class DashboardBalanceSide {
    DEBTOR,
    CREDITOR,
}
