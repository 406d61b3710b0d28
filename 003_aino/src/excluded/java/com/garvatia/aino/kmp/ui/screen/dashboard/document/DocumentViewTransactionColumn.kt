/*
 * Defines the six columns of a document's transaction table, each with a title, a starting width,
 * and flags for widening and printing.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.document

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Titles are composable lambdas so localized text resolves during composition; only Account,
 * Detail and Description may widen, and every column prints.
 */
enum class DocumentViewTransactionColumn(
    override val titleKey: @Composable () -> String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = true,
) : TableColumn {
    Order({ "#" }, 70),
    Account({ TextKey.account.stringResource() }, 220, true),
    Detail({ TextKey.subsidiary.stringResource() }, 180, true),
    Description({ TextKey.description.stringResource() }, 240, true),
    Debtor({ TextKey.debit.stringResource() }, 150),
    Creditor({ TextKey.credit.stringResource() }, 150);
}
