/*
 * Declares the filter fields for the same table. Most entries take their label lambda straight
 * from the matching ProductOtherColumn entry, so a label change there shows up here too. The
 * filterType of each entry picks the kind of input that field takes.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterListType

enum class ProductOtherFilter(
    override val titleKey: @Composable () -> String,
    override val list: List<FilterListType> = mutableListOf(),
    override val visibility: Boolean = true,
    override val filterType: FilterFiledType = FilterFiledType.NONE,
    override val maxLength: Int = 100,
) : Filter {
    OrderColumn(
        { "" },
        visibility = false
    ),
    /**
     * Description allows 200 characters, while the other entries keep the default of 100.
     */
    Description(
        ProductOtherColumn.Description.titleKey,
        filterType = FilterFiledType.TEXT,
        maxLength = 200
    ),
    Debtor(
        ProductOtherColumn.Debtor.titleKey,
        filterType = FilterFiledType.PRICE,
    ),
    Creditor(
        ProductOtherColumn.Creditor.titleKey,
        filterType = FilterFiledType.PRICE,
    ),
    Balance(
        ProductOtherColumn.Balance.titleKey,
        filterType = FilterFiledType.PRICE,
    ),
    Diagnosis(
        ProductOtherColumn.Diagnosis.titleKey,
        filterType = FilterFiledType.TEXT,
    ),
    Amount(
        ProductOtherColumn.Amount.titleKey,
        filterType = FilterFiledType.DECIMAL_NUMBER,
    )
}
