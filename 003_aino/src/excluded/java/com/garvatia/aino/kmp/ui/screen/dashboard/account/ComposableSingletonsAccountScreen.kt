/*
 * Keeps composable lambdas as vals of one object, so each is created once, on first access to the
 * object, and then shared by every caller. One lambda draws a single account row. Another builds a
 * fixed nine-item account tree and passes it through the paging pipeline into AccountContent. The
 * last draws nothing. The sample lambda must run inside a composition, because it reads its names
 * through stringResource and calls collectAsLazyPagingItems.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.account

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.PagingData
import androidx.paging.compose.collectAsLazyPagingItems
import com.garvatia.aino.data.model.AccountItemResponse
import com.garvatia.aino.data.model.AccountKey
import com.garvatia.aino.data.model.DetailType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource
import kotlinx.coroutines.flow.flowOf

object ComposableSingletonsAccountScreen {
    /**
     * Draws one account as a row 25dp high with 10dp padding on every side, and the text is
     * centered vertically. The name takes weight 1f, so it fills whatever width the row leaves.
     */
    val `lambda-1171769447`: @Composable (AccountItemResponse) -> Unit =
        { item: AccountItemResponse ->
            Row(
                modifier = Modifier
                    .padding(10.dp)
                    .height(25.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // An item whose level equals 0 gets titleSmall. Any other level, such as 1 or 2,
                // falls back to bodyLarge, so root rows are styled differently from nested ones.
                Text(
                    text = item.name,
                    style = if (item.level == 0) MaterialTheme.typography.titleSmall else MaterialTheme.typography.bodyLarge,
                    modifier = Modifier.weight(1f)
                )
            }
        }

    /**
     * Builds sample data for AccountContent: nine accounts linked by parentId into three roots.
     * Ids 1, 6 and 9 have no parent. Ids 2 and 5 sit under 1, ids 3 and 4 sit under 2, and ids 7
     * and 8 sit under 6. That makes the assets branch three levels deep. Child names reuse the
     * localized parent text with a " 1" or " 2" suffix. The list is wrapped in PagingData.from and
     * a single-emission flowOf, so AccountContent receives one static page and loads nothing from
     * a source.
     */
    val `lambda-712551307`: @Composable () -> Unit = {
        val sampleAssets = stringResource(TextKey.assets)
        val sampleLiabilities = stringResource(TextKey.liabilities)
        val sampleEquity = stringResource(TextKey.equity)
        val sampleBank = stringResource(TextKey.bank)
        val sampleCash = stringResource(TextKey.cashbox)
        val _sampleList =
            arrayOf(
                AccountItemResponse(
                    id = 1,
                    parentId = null,
                    name = sampleAssets,
                    key = AccountKey.ASSETS,
                    detailType = DetailType.ACCOUNT,
                    haveChildren = false,
                ),
                AccountItemResponse(
                    id = 2,
                    parentId = 1,
                    name = sampleAssets + " 1",
                    key = AccountKey.ASSETS,
                    detailType = DetailType.ACCOUNT,
                    haveChildren = false,
                ),
                AccountItemResponse(
                    id = 3,
                    parentId = 2,
                    name = sampleBank,
                    key = AccountKey.ASSETS,
                    detailType = DetailType.ACCOUNT,
                    haveChildren = false,
                ),
                AccountItemResponse(
                    id = 4,
                    parentId = 2,
                    name = sampleCash,
                    key = AccountKey.ASSETS,
                    detailType = DetailType.ACCOUNT,
                    haveChildren = false,
                ),
                AccountItemResponse(
                    id = 5,
                    parentId = 1,
                    name = sampleAssets + " 2",
                    key = AccountKey.ASSETS,
                    detailType = DetailType.ACCOUNT,
                    haveChildren = false,
                ),
                AccountItemResponse(
                    id = 6,
                    parentId = null,
                    name = sampleLiabilities,
                    key = AccountKey.ASSETS,
                    detailType = DetailType.ACCOUNT,
                    haveChildren = false,
                ),
                AccountItemResponse(
                    id = 7,
                    parentId = 6,
                    name = sampleLiabilities + " 1",
                    key = AccountKey.ASSETS,
                    detailType = DetailType.ACCOUNT,
                    haveChildren = false,
                ),
                AccountItemResponse(
                    id = 8,
                    parentId = 6,
                    name = sampleLiabilities + " 2",
                    key = AccountKey.ASSETS,
                    detailType = DetailType.ACCOUNT,
                    haveChildren = false,
                ),
                AccountItemResponse(
                    id = 9,
                    parentId = null,
                    name = sampleEquity,
                    key = AccountKey.ASSETS,
                    detailType = DetailType.ACCOUNT,
                    haveChildren = false,
                )
            ).asList()
        AccountContent(flowOf(PagingData.from(_sampleList)).collectAsLazyPagingItems())
    }

    /**
     * An empty composable: calling it emits no UI and runs no effects.
     */
    val `lambda-1762565171`: @Composable () -> Unit = {}
}
