/*
 * Defines the journal report table's eight columns in display order. Each column has a header
 * lambda that resolves its localized title only when composed, and a fixed width; the widths add
 * up to 1345. Every column keeps the default print = true.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.utils.stringResource

enum class JournalReportColumn(
    override val titleKey: @Composable () -> String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = true
) : TableColumn {
    /**
     * Order is the only header given as a literal instead of a string resource, and it has no
     * matching entry in JournalReportSort.
     */
    Order({ "#" }, 65),
    Date({ stringResource(TextKey.date) }, 110),
    DocumentNumber({ stringResource(TextKey.number) }, 100),
    Account({ stringResource(TextKey.account) }, 260),
    Detail({ stringResource(TextKey.subsidiary) }, 210),
    /**
     * Description is the only column that sets increaseWidth; every other column keeps false.
     */
    Description({ stringResource(TextKey.details) }, 300, increaseWidth = true),
    Debtor({ stringResource(TextKey.debit) }, 150),
    Creditor({ stringResource(TextKey.credit) }, 150),
}
