package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.DotsSixVertical
import com.adamglin.phosphoricons.regular.Scan
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.model.columns.OperationInvoiceProductColumn
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Stores composable lambdas for OperationInvoiceScreen to avoid recreating them during recomposition.
 */
internal object ComposableSingletonsOperationInvoiceScreen {

    // ========================================
    // Barcode icon with size
    // ========================================

    val operationBarcodeIcon: @Composable (() -> Unit) = {
        Icon(
            modifier = Modifier.size(24.dp),
            imageVector = PhosphorIcons.Regular.Scan,
            contentDescription = stringResource(TextKey.Barcode)
        )
    }

    // ========================================
    // Column headers
    // ========================================

    val operationColumnHeaders: @Composable (RowScope.() -> Unit) = {
        HeaderColumnContent(
            column = OperationInvoiceProductColumn.Order
        )
        HeaderColumnContent(
            column = OperationInvoiceProductColumn.Description
        )
        HeaderColumnContent(
            column = OperationInvoiceProductColumn.Unit
        )
        HeaderColumnContent(
            column = OperationInvoiceProductColumn.Count
        )
        HeaderColumnContent(
            column = OperationInvoiceProductColumn.UnitPrice
        )
        HeaderColumnContent(
            column = OperationInvoiceProductColumn.Discount
        )
        HeaderColumnContent(
            column = OperationInvoiceProductColumn.Tax
        )
        HeaderColumnContent(
            column = OperationInvoiceProductColumn.TotalPrice
        )
        HeaderColumnContent(
            column = OperationInvoiceProductColumn.Actions,
            isLast = true
        )
    }

    // ========================================
    // Move icon (text button content)
    // ========================================

    val moveIcon: @Composable (RowScope.() -> Unit) = {
        Icon(
            modifier = Modifier.size(16.dp),
            imageVector = PhosphorIcons.Regular.DotsSixVertical,
            contentDescription = stringResource(TextKey.Move)
        )
    }

    // ========================================
    // Preview
    // ========================================

    val operationInvoiceContentPreview: @Composable (() -> Unit) = {
        OperationInvoiceContent(
            platform = Platform.UNKNOW
        )
    }
}
