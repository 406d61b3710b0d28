/*
 * Gives NotificationKind an icon lookup. The when lists every kind with no else branch, so a new
 * kind fails to compile until it gets an icon.
 */
package com.garvatia.aino.kmp.notifications

import androidx.compose.ui.graphics.vector.ImageVector
import com.garvatia.aino.data.model.NotificationKind
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.CreditCard
import com.adamglin.phosphoricons.duotone.Invoice
import com.adamglin.phosphoricons.duotone.Package
import com.adamglin.phosphoricons.duotone.Receipt

// The icon of each kind, after the invoice, cheque and stock icons of the notification prompt.
fun NotificationKind.getIcon(): ImageVector = when (this) {
    NotificationKind.SALE_DUE -> PhosphorIcons.Duotone.Invoice
    NotificationKind.PURCHASE_DUE -> PhosphorIcons.Duotone.Receipt
    // Received and paid cheques share the CreditCard icon, so the icon alone does not tell them
    // apart.
    NotificationKind.RECEIVED_CHEQUE_DUE -> PhosphorIcons.Duotone.CreditCard
    NotificationKind.PAID_CHEQUE_DUE -> PhosphorIcons.Duotone.CreditCard
    NotificationKind.REORDER_POINT -> PhosphorIcons.Duotone.Package
}
