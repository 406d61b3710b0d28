/*
 * Provides the transfer screen's empty slot content, a preview and the header row of the transfer
 * table. The preview reads three localized strings and builds one sample transfer from them. It
 * wraps that transfer in a paging flow and renders it through TransferContent with the transfer
 * already selected. TransferTableHeaders emits one header per transfer column in a fixed
 * left-to-right order inside the caller's Row.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.transfer

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.paging.PagingData
import androidx.paging.compose.collectAsLazyPagingItems

import com.garvatia.aino.data.model.TransferItemResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.model.columns.TransferColumn
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.utils.getNow

import io.github.kormium.decimal.Decimal

import kotlinx.coroutines.flow.flowOf

import org.jetbrains.compose.ui.tooling.preview.Preview

// Empty composable slot content used by the transfer screen.
internal val TransferEmptyContent: @Composable () -> Unit = {}

@Preview
@Composable
private fun TransferScreenPreview() {
    val bank = stringResource(TextKey.bank)
    val description = stringResource(TextKey.description)
    val project = stringResource(TextKey.project)
    // The list is recreated only when one of the three strings changes. The origin and destination
    // names come from the bank label, so a label X gives "X 1" and "X 2".
    val transfers = remember(bank, description, project) {
        val from = "$bank 1"
        val to = "$bank 2"
        val referenceFrom = "123456789"
        val referenceTo = "987654321"
        mutableListOf(
            TransferItemResponse(
                id = 1,
                number = 100,
                originName = from,
                destinationName = to,
                originReference = referenceFrom,
                destinationReference = referenceTo,
                description = description,
                documentNumber = 20240217001L,
                date = getNow(),
                amountPrice = Decimal.of(12500000L),
                project = project,
            )
        )
    }

    // The flow is remembered on the list, so recompositions keep collecting the same flow.
    // PagingData.from gives a single loaded page with no pager behind it.
    val pagingFlow = remember(transfers) { flowOf(PagingData.from(transfers)) }
    val pagingItem = pagingFlow.collectAsLazyPagingItems()
    // Starts with id 1 selected, the same id as the sample transfer, so the preview shows a row in
    // its selected state.
    val selected = remember { mutableStateListOf(1L) }

    TransferContent(
        transferList = pagingItem,
        selectedIds = selected,
    )
}

// Header row of the transfer table; the select column and the last (project) column get special flags.
@Composable
internal fun RowScope.TransferTableHeaders() {
    // Headers appear in the order of these calls within the caller's Row, so moving a call moves
    // that column in the header.
    HeaderColumnContent(TransferColumn.Select, true)
    HeaderColumnContent(TransferColumn.Order)
    HeaderColumnContent(TransferColumn.Number)
    HeaderColumnContent(TransferColumn.DocumentNumber)
    HeaderColumnContent(TransferColumn.Date)
    HeaderColumnContent(TransferColumn.Description)
    HeaderColumnContent(TransferColumn.From)
    HeaderColumnContent(TransferColumn.ReferenceFrom)
    HeaderColumnContent(TransferColumn.To)
    HeaderColumnContent(TransferColumn.ReferenceTo)
    HeaderColumnContent(TransferColumn.AmountPrice)
    HeaderColumnContent(TransferColumn.Project, isLast = true)
}
