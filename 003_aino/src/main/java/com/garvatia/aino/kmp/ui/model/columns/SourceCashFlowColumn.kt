/*
 * Lists the source cash-flow table columns, each with a composable title lambda and a width; the
 * filter and sort enums reuse these title lambdas so their labels stay identical to the headers.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.utils.stringResource

enum class SourceCashFlowColumn(
    override val titleKey: @Composable () -> String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = true
) : TableColumn {
    Order({ "#" }, 70),
    Number({ stringResource(TextKey.number) }, 100),
    DocumentNumber({ stringResource(TextKey.accounting_journal_entry) }, 100),
    Date({ stringResource(TextKey.date) }, 100),
    AccountName({ stringResource(TextKey.account) }, 150),
    ContactName({ stringResource(TextKey.contact) }, 150),
    /**
     * Description is the only entry passing increaseWidth as true; every entry keeps print at its
     * default of true.
     */
    Description({ stringResource(TextKey.details) }, 200, true),
    AmountPrice({ stringResource(TextKey.amount) }, 120),
    Project({ stringResource(TextKey.project) }, 120)
}
