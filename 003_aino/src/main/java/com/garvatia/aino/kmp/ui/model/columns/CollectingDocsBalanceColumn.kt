/*
 * Defines a fixed, ordered set of table columns. Each one supplies a composable title lookup, a
 * base width and display flags through the BalanceOperationColumn contract. Titles are lambdas, so
 * each string is resolved inside composition rather than when the enum loads.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * With the defaults, a column keeps a fixed width, is not printed, is a data column and shows its
 * title in vertical layout. No constant here sets print, so every column reports false.
 */
enum class CollectingDocsBalanceColumn(
    override val titleKey: @Composable () -> String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = false,
    override val isActions: Boolean = false,
    override val showTitleInVertical: Boolean = true
) : BalanceOperationColumn {
    /**
     * Payer, Branch and FlowBank are the only entries that set increaseWidth.
     */
    Payer(
        titleKey = { stringResource(TextKey.payer) },
        width = 170,
        increaseWidth = true
    ),
    Number(
        titleKey = { stringResource(TextKey.number) },
        width = 140
    ),
    SayyadNumber(
        titleKey = { stringResource(TextKey.sayyad_id) },
        width = 150
    ),
    Amount(
        titleKey = { stringResource(TextKey.amount) },
        width = 140
    ),
    Bank(
        titleKey = { stringResource(TextKey.bank) },
        width = 180
    ),
    Branch(
        titleKey = { stringResource(TextKey.branch) },
        width = 150,
        increaseWidth = true
    ),
    Date(
        titleKey = { stringResource(TextKey.date) },
        width = 150
    ),
    FlowBank(
        titleKey = { stringResource(TextKey.bank_collection_account) },
        width = 200,
        increaseWidth = true
    ),
    TransferDate(
        titleKey = { stringResource(TextKey.assignment_date) },
        width = 160
    ),
    /**
     * Actions is the only entry flagged isActions and the only one that hides its title in
     * vertical layout.
     */
    Actions(
        titleKey = { stringResource(TextKey.operation) },
        width = 160,
        isActions = true,
        showTitleInVertical = false
    );

    /**
     * Every constant takes the interface's default printId through the qualified super call.
     */
    override val printId: Int?
        get() = super<BalanceOperationColumn>.printId
}
