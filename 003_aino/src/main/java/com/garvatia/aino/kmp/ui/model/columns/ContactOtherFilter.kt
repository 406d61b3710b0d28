/*
 * Lists the filter fields for the same table; most entries borrow the matching column's title
 * lambda, so a filter label shows the header's text, and each picks a field type and character
 * limit.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterListType

/**
 * The list default is evaluated per entry, so each entry gets its own mutable list instead of
 * sharing one.
 */
enum class ContactOtherFilter(
    override val titleKey: @Composable () -> String,
    override val list: MutableList<FilterListType> = mutableListOf(),
    override val visibility: Boolean = true,
    override val filterType: FilterFiledType = FilterFiledType.NONE,
    override val maxLength: Int = 100
) : Filter {
    OrderColumn(
        titleKey = { "" },
        visibility = false
    ),
    /**
     * Free text here allows 200 characters instead of the default 100.
     */
    Description(
        titleKey = ContactOtherColumn.Description.titleKey,
        filterType = FilterFiledType.TEXT,
        maxLength = 200
    ),
    Debtor(
        titleKey = ContactOtherColumn.Debtor.titleKey,
        filterType = FilterFiledType.PRICE,
    ),
    Creditor(
        titleKey = ContactOtherColumn.Creditor.titleKey,
        filterType = FilterFiledType.PRICE,
    ),
    Balance(
        titleKey = ContactOtherColumn.Balance.titleKey,
        filterType = FilterFiledType.PRICE,
    ),
    Diagnosis(
        titleKey = ContactOtherColumn.Diagnosis.titleKey,
        filterType = FilterFiledType.TEXT,
    );
}
