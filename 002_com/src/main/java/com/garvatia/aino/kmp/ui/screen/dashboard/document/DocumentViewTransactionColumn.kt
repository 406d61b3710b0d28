/*
 * Lists the columns of the document transaction view table: the item table's set without Actions,
 * with wider widths and the description key for Description's title.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.document

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * print defaults to true and no entry overrides it, so all six columns carry print = true; base
 * widths sum to 1010.
 */
enum class DocumentViewTransactionColumn(
    override val titleKey: @Composable () -> String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = true,
) : TableColumn {
    Order(
        titleKey = { "#" },
        width = 70,
    ),
    Account(
        titleKey = { stringResource(TextKey.account) },
        width = 220,
        increaseWidth = true,
    ),
    Detail(
        titleKey = { stringResource(TextKey.subsidiary) },
        width = 180,
        increaseWidth = true,
    ),
    Description(
        titleKey = { stringResource(TextKey.description) },
        width = 240,
        increaseWidth = true,
    ),
    Debtor(
        titleKey = { stringResource(TextKey.debit) },
        width = 150,
    ),
    Creditor(
        titleKey = { stringResource(TextKey.credit) },
        width = 150,
    ),
}
