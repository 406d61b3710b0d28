/*
 * Lists the columns of the document item table as TableColumn entries, each with a composable
 * title, a base width and two flags; declaration order sets each entry's ordinal.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.document

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Titles are composable lambdas, so string lookups run only when called from composition; print
 * defaults to false and no entry overrides it.
 */
enum class DocumentItemColumn(
    override val titleKey: @Composable () -> String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = false,
) : TableColumn {
    Order(
        titleKey = { "#" },
        width = 70,
    ),
    Account(
        titleKey = { stringResource(TextKey.account) },
        width = 180,
        increaseWidth = true,
    ),
    Detail(
        titleKey = { stringResource(TextKey.subsidiary) },
        width = 170,
        increaseWidth = true,
    ),
    Description(
        titleKey = { stringResource(TextKey.details) },
        width = 210,
        increaseWidth = true,
    ),
    Debtor(
        titleKey = { stringResource(TextKey.debit) },
        width = 140,
    ),
    Creditor(
        titleKey = { stringResource(TextKey.credit) },
        width = 140,
    ),
    /**
     * Base widths sum to 1030 across all seven entries.
     */
    Actions(
        titleKey = { stringResource(TextKey.operation) },
        width = 120,
    ),
}
