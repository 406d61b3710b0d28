/*
 * Describes the columns of the ledger report table. Each entry pairs a composable lambda that
 * yields its header text with a width and two flags. The lambda resolves a localized string
 * through stringResource, except Order. Every entry keeps the default print of true.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.utils.stringResource

enum class LedgerReportColumn(
    override val titleKey: @Composable () -> String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = true,
) : TableColumn {
    /**
     * Order's header is the literal "#", so it stays the same in every language.
     */
    Order({ "#" }, 65),
    Date({ stringResource(TextKey.date) }, 110),
    DocumentNumber({ stringResource(TextKey.number) }, 100),
    Account({ stringResource(TextKey.account) }, 260),
    Detail({ stringResource(TextKey.subsidiary) }, 210),
    /**
     * Description is the only entry that sets increaseWidth to true.
     */
    Description({ stringResource(TextKey.details) }, 300, increaseWidth = true),
    Debtor({ stringResource(TextKey.debit) }, 150),
    Creditor({ stringResource(TextKey.credit) }, 150),
    Balance({ stringResource(TextKey.balance) }, 160),
    Diagnosis({ stringResource(TextKey.recognition) }, 100),
    Count({ stringResource(TextKey.count) }, 90),
}
