/*
 * Holds a composable lambda that stacks InvoiceSettlementPrintActions in a column with a
 * surface-coloured background, 20 dp of padding and 20 dp between entries, all aligned to the
 * start edge.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Shows the print actions once for the invoice and once for the receipt.
internal val ComposableSingletonsInvoiceSettlementPrintActionsKt: @Composable () -> Unit = {
    Column(
        modifier = Modifier.background(MaterialTheme.colorScheme.surface).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // receiptMode false is listed first, so the invoice variant is drawn above the receipt
        // one.
        listOf(false, true).forEach {
            // Both copies get isPrinting and isSystemPrinterConfigured set to true, and the empty
            // handlers make any print press do nothing here.
            InvoiceSettlementPrintActions(
                receiptMode = it,
                isPrinting = true,
                isSystemPrinterConfigured = true,
                onSystemPrint = {},
                onThermalPrint = {}
            )
        }
    }
}
