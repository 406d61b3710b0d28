/*
 * Lists the stock filters for inventory lists, each giving a localized title through
 * FilterListType: all items, or only positive, negative or zero stock.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.FilterListType
import com.garvatia.aino.kmp.ui.utils.stringResource

enum class InventoryFilterListType(
    override val titleKey: @Composable () -> String = { "" },
) : FilterListType {

    ALL(titleKey = { stringResource(TextKey.all) }),
    POSITIVE(titleKey = { stringResource(TextKey.positive_stock) }),
    NEGATIVE(titleKey = { stringResource(TextKey.negative_stock) }),
    ZERO(titleKey = { stringResource(TextKey.zero_stock) }),
}
