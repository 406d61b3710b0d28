/*
 * Supplies fixed composable lambdas for the cash flow screen. One renders CashFlowContent with a
 * one-item sample list wrapped as static paging data. The other draws nothing. The sample list is
 * remembered against its four localized strings, and the paging flow is remembered against that
 * list instance, so recomposition reuses both until a label changes.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cashflow

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.paging.PagingData
import androidx.paging.compose.collectAsLazyPagingItems
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.CashFlowItemResponse
import com.garvatia.aino.data.model.CashFlowType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.utils.now
import io.github.kormium.decimal.Decimal
import kotlinx.coroutines.flow.flowOf

/**
 * Because the lambdas are object properties, each is built once and the same instance is returned
 * on every read.
 */
internal object CashFlowScreenSingletons {
    // Preview content: a single sample cash flow item built from localized labels.
    val cashFlowContentPreview: @Composable () -> Unit =
        {
            val accountsString = stringResource(TextKey.account)
            val name = stringResource(TextKey.full_name)
            val description = stringResource(TextKey.details)
            val projectTitle = stringResource(TextKey.project)
            val cashFlows =
                remember (accountsString, name, description, projectTitle) {
                    // This list is rebuilt only when one of the four keys changes, which in turn
                    // recreates the paging flow keyed on it. Both account titles take the same
                    // account label, and submitDate reads now when the list is built. The item id
                    // 1L matches the single id seeded into transactionIds below.
                    mutableListOf(
                        CashFlowItemResponse(
                            id = 1L,
                            owner = 2223L,
                            mode = 3334L,
                            type = CashFlowType.CONTACT,
                            contractId = 123456L,
                            fromAccount = 78910L,
                            consignmentAccount = 1112L,
                            description = description,
                            submitDate = now,
                            amount = Decimal.parse("9999.99"),
                            fromAccountTitle = accountsString,
                            toAccountTitle = accountsString,
                            projectId = 12345L,
                            contractTitle = name,
                            projectTitle = projectTitle,
                        ),
                    )
                }
            val pagingData = remember(cashFlows) { flowOf(PagingData.from(cashFlows)) }
            val pagingItems = pagingData.collectAsLazyPagingItems()
            CashFlowContent(
                pagingItems = pagingItems,
                topLevelData = { pagingItems },
                defaultDirection = CashFlowDirection.RECEIVE,
                transactionIds = remember { mutableStateListOf(1L) },
            )
        }

    /**
     * Takes no input and emits no UI, for slots that require a composable but should show nothing.
     */
    val emptyContent: @Composable () -> Unit =
        {}
}
