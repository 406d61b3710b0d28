/*
 * Lists the columns of the other cash flow table in declaration order, each with a title lambda, a
 * base width and flags read through TableColumn; base widths sum to 870.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * print defaults to true here, unlike the balance columns above, so only Select opts out of
 * printing.
 */
enum class OtherCashFlowColumn(
    override val titleKey: @Composable () -> String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = true,
) : TableColumn {
    /**
     * Has a blank title and is the only column left out of printing.
     */
    Select(
        titleKey = { "" },
        width = 60,
        print = false,
    ),
    Order(
        titleKey = { "#" },
        width = 70,
    ),
    Number(
        titleKey = { stringResource(TextKey.number) },
        width = 100,
    ),
    DocumentNumber(
        titleKey = { stringResource(TextKey.accounting_journal_entry) },
        width = 100,
    ),
    Date(
        titleKey = { stringResource(TextKey.date) },
        width = 100,
    ),
    /**
     * The only column allowed to grow past its base width.
     */
    Description(
        titleKey = { stringResource(TextKey.details) },
        width = 200,
        increaseWidth = true,
    ),
    AmountPrice(
        titleKey = { stringResource(TextKey.amount) },
        width = 120,
    ),
    Project(
        titleKey = { stringResource(TextKey.project) },
        width = 120,
    );
}
