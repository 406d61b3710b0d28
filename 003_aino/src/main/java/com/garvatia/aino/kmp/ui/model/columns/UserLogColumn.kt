/*
 * Defines the user log table's columns with header text and widths, and builds the option list for
 * the operation filter. Titles are composable lambdas, so translated text is read when drawn. The
 * filter list leaves out the operations in legacyInformationUpdateOperations and wraps the rest as
 * options.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.data.model.UserLogOperation
import com.garvatia.aino.kmp.ui.model.FilterListType

/**
 * By default increaseWidth is false and print is true, so all seven columns print and only
 * Description has increaseWidth set.
 */
enum class UserLogColumn(
    override val titleKey: @Composable () -> String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = true,
) : TableColumn {
    /**
     * Order's title is a fixed "#", not a translated text.
     */
    Order(titleKey = { "#" }, width = 70),
    Date(titleKey = { stringResource(TextKey.date) }, width = 110),
    Time(titleKey = { stringResource(TextKey.time) }, width = 90),
    User(titleKey = { stringResource(TextKey.user) }, width = 150),
    Operation(titleKey = { stringResource(TextKey.operation) }, width = 190),
    Title(titleKey = { stringResource(TextKey.title) }, width = 190),
    Description(titleKey = { stringResource(TextKey.description) }, width = 260, increaseWidth = true),
}

/**
 * These two operations are removed from the filter options.
 */
private val legacyInformationUpdateOperations = setOf(
    UserLogOperation.INVOICE_DOCUMENTS_REGENERATED,
    UserLogOperation.CASH_FLOW_DOCUMENTS_REGENERATED,
)

/**
 * Options follow the declaration order of UserLogOperation.entries, and each call builds a new
 * list.
 */
internal fun userLogOperationFilterList(): List<FilterListType> =
    UserLogOperation.entries
        .filterNot { it in legacyInformationUpdateOperations }
        .map(::UserLogOperationFilterListType)
        .toMutableList()
