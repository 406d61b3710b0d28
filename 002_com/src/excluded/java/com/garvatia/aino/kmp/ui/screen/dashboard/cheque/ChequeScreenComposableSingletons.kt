/*
 * Supplies two composable lambdas for the cheque screen: an empty one and one that shows
 * ChequeContent filled with a single sample cheque. Data flows from four localized strings into a
 * remembered cheque list, then into a one-shot PagingData flow, then into LazyPagingItems that
 * ChequeContent receives both directly and through a lookup function. Remember keys tie each stage
 * to the one before, so a change in any string rebuilds the list and the paging items in turn.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cheque

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.paging.PagingData
import androidx.paging.compose.collectAsLazyPagingItems
import com.garvatia.aino.data.model.BankName
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.ChequeItemResponse
import com.garvatia.aino.data.model.ChequeStateType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource
import io.github.kormium.decimal.Decimal
import kotlinx.coroutines.flow.flowOf
import kotlinx.datetime.LocalDateTime

/**
 * Both members are vals, so each lambda instance is shared wherever it is used.
 */
object ChequeScreenComposableSingletons {
    /**
     * Renders nothing, for use where a composable slot must be filled without content.
     */
    val lambda1655895604: @Composable () -> Unit = {
    }

    /**
     * The paging flow is remembered on sampleCheques, so it is only recreated when the list is
     * rebuilt. getPagingItems ignores its Int argument and always returns the same items, whatever
     * page or tab index ChequeContent passes.
     */
    val lambda37547931: @Composable () -> Unit = {
        val contact = stringResource(TextKey.aino_accounting)
        val bankName = stringResource(TextKey.bank)
        val branch = stringResource(TextKey.branch)
        val project = stringResource(TextKey.project)
        val sampleCheques = remember(
            contact,
            bankName,
            branch,
            project
        ) {
            // The one cheque is REGULAR with null receiveDate, passedAt and attachmentUrl, empty
            // description and note, and its expireAt falls after its tatStartDate. The localized
            // strings fill the beneficiary, bank, branch and project names.
            mutableListOf(
                ChequeItemResponse(
                    id = 1L,
                    chequeSeries = "CHQ-2025-001",
                    fishNumber = "FISH-12345",
                    tatStartDate = LocalDateTime(
                        year = 2025,
                        month = 8,
                        day = 24,
                        hour = 10,
                        minute = 30,
                        second = 0
                    ),
                    amount = Decimal.of(12500000L),
                    receiveDate = null,
                    beneficiaryName = contact,
                    bankId = 0L,
                    bankName = bankName,
                    branchId = 101202303L,
                    branchName = branch,
                    accountNumber = "6037991234567890",
                    bankCode = BankName.BANK_MELLI,
                    chequeStatus = ChequeStateType.REGULAR,
                    currentState = ChequeStateType.REGULAR,
                    expireAt = LocalDateTime(
                        year = 2025,
                        month = 8,
                        day = 30,
                        hour = 0,
                        minute = 0,
                        second = 0
                    ),
                    passedAt = null,
                    description = "",
                    attachmentUrl = null,
                    note = "",
                    projectName = project
                )
            )
        }
        val chequePagingItems = remember(sampleCheques) { flowOf(PagingData.from(sampleCheques)) }.collectAsLazyPagingItems()
        val getPagingItems = remember(chequePagingItems) { { _: Int -> chequePagingItems } }
        ChequeContent(
            settlementDirection = CashFlowDirection.PAYMENT,
            chequePagingItems = chequePagingItems,
            getPagingItems = getPagingItems,
        )
    }
}
