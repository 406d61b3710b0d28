/*
 * Keeps two composable lambdas: one renders CashFlowContent for a single cash flow item on the
 * receive side, using paging data built from an in-memory list, and the other draws nothing.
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

object ComposableSingletonsCashFlowScreenKt {
    // Sample content showing a single cash flow item built from localized labels
    internal val lambda1561979771: @Composable () -> Unit = { val acc = stringResource(TextKey.account); val name = stringResource(TextKey.full_name); val desc = stringResource(TextKey.details); val proj = stringResource(TextKey.project); val list = remember(acc, name, desc, proj) { mutableListOf(CashFlowItemResponse(id = 1, accountId = 12345, userFromId = 123456, userToId = 78910, entityType = CashFlowType.CONTACT, entityId = 1112, accountDetailCodeFrom = acc, date = now, amount = Decimal.parse("9999.99"), accountHeadCodeFrom = acc, counterpartyEntityId = 2223, counterpartyEntityName = name, counterpartyDetailCodeFrom = desc, entityName = proj, dateCreated = 3334)) }; val items = flowOf(PagingData.from(list)).collectAsLazyPagingItems(); val cashFlowItemsFactory = remember(items) { { _: Int -> items } }; val selected = remember { mutableStateListOf(1L) }; CashFlowContent(items, cashFlowItemsFactory, CashFlowDirection.RECEIVE, selected) }
    internal val lambda1722728816: @Composable () -> Unit = { }
}
