/*
 * Enumerates notification kinds, each carrying the permission string given to its constructor;
 * serialization writes the constant's name, not that string.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
enum class NotificationKind(val permission: String) {
    SALE_DUE("sale_invoice.view"),
    PURCHASE_DUE("purchase_invoice.view"),
    RECEIVED_CHEQUE_DUE("received_cheque.view"),
    PAID_CHEQUE_DUE("paid_cheque.view"),
    REORDER_POINT("product.view"),
}
