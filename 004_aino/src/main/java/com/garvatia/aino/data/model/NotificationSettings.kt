/*
 * Stores one NotificationRule per notification kind plus a time-zone id, and every field has a
 * default. rule reads the rule for a kind, and withRule returns a copy with that rule replaced.
 * isValid checks every kind's rule and then the zone id.
 */
package com.garvatia.aino.data.model

import kotlinx.datetime.TimeZone
import kotlinx.serialization.Serializable

@Serializable
data class NotificationSettings(
    val sale: NotificationRule = NotificationRule(),
    val purchase: NotificationRule = NotificationRule(),
    val receivedCheque: NotificationRule = NotificationRule(),
    val paidCheque: NotificationRule = NotificationRule(),
    val reorder: NotificationRule = NotificationRule(),
    val timeZone: String = "Asia/Tehran"
) {
    /**
     * The when has no else branch, so a new NotificationKind entry will not compile until it is
     * mapped here and in withRule.
     */
    fun rule(kind: NotificationKind): NotificationRule = when (kind) {
        NotificationKind.SALE_DUE -> sale
        NotificationKind.PURCHASE_DUE -> purchase
        NotificationKind.RECEIVED_CHEQUE_DUE -> receivedCheque
        NotificationKind.PAID_CHEQUE_DUE -> paidCheque
        NotificationKind.REORDER_POINT -> reorder
    }

    fun withRule(kind: NotificationKind, rule: NotificationRule): NotificationSettings = when (kind) {
        NotificationKind.SALE_DUE -> copy(sale = rule)
        NotificationKind.PURCHASE_DUE -> copy(purchase = rule)
        NotificationKind.RECEIVED_CHEQUE_DUE -> copy(receivedCheque = rule)
        NotificationKind.PAID_CHEQUE_DUE -> copy(paidCheque = rule)
        NotificationKind.REORDER_POINT -> copy(reorder = rule)
    }

    /**
     * The && chain stops early, so ids over 80 characters never reach TimeZone.of. If TimeZone.of
     * throws for an unknown id, runCatching turns that into false.
     */
    fun isValid() = NotificationKind.entries.all { rule(it).isValid() } &&
        timeZone.length <= 80 &&
        runCatching { TimeZone.of(timeZone) }.isSuccess
}
