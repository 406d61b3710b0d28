/*
 * Maps each notification kind to the text key used for its title.
 */
package com.garvatia.aino.kmp.notifications

import com.garvatia.aino.data.model.NotificationKind
import com.garvatia.aino.i18n.TextKey

val NotificationKind.titleResource: TextKey
    get() = when (this) {
        NotificationKind.SALE_DUE -> TextKey.notification_sale_due
        NotificationKind.PURCHASE_DUE -> TextKey.notification_purchase_due
        NotificationKind.RECEIVED_CHEQUE_DUE -> TextKey.notification_received_cheque_due
        NotificationKind.PAID_CHEQUE_DUE -> TextKey.notification_paid_cheque_due
        NotificationKind.REORDER_POINT -> TextKey.notification_reorder_point
    }
