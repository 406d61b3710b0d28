/*
 * Lists the columns of a balance-operation table for other assets; each constant pairs a title
 * lambda, which resolves its text through stringResource only when called from composable code,
 * with a base width and layout flags exposed via BalanceOperationColumn.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * print defaults to false and no constant overrides it, so none of these columns is flagged for
 * printing.
 */
enum class OtherAssetsBalanceColumn(
    override val titleKey: @Composable () -> String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = false,
    override val isActions: Boolean = false,
    override val showTitleInVertical: Boolean = true,
) : BalanceOperationColumn {
    /**
     * Account, Detail and Description are the only columns allowed to grow past their base width.
     */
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
        titleKey = { stringResource(TextKey.description) },
        width = 200,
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
     * The only entry marked as the actions column, and the only one whose title is hidden in
     * vertical layout.
     */
    Actions(
        titleKey = { stringResource(TextKey.operation) },
        width = 160,
        isActions = true,
        showTitleInVertical = false,
    );
}
