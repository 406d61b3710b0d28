/*
 * Lists the product-kind options ALL, PRODUCT and SERVICE as FilterListType values, each resolving
 * its label through stringResource when composed, for the ProductType filter's option list.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.FilterListType
import com.garvatia.aino.kmp.ui.utils.stringResource

enum class ProductFilterListType(
    override val titleKey: @Composable (() -> String) = { "" }
) : FilterListType {
    ALL(
        titleKey = { stringResource(TextKey.all) }
    ),
    PRODUCT(
        titleKey = { stringResource(TextKey.product) }
    ),
    SERVICE(
        titleKey = { stringResource(TextKey.service) }
    )
}
