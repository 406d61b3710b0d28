/*
 * Fixes the product transaction table's columns as enum constants, each giving a composable title,
 * a width and widening and printing flags through TableColumn. Titles are lambdas, so
 * stringResource resolves the text only when it is composed.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.utils.stringResource

enum class ProductTransactionColumn(
    override val titleKey: @Composable () -> String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = true
) : TableColumn {
    /**
     * Positional arguments, so 60 is the width; the title is a literal, not a translated string.
     */
    Order({ "#" }, 60),
    Date(titleKey = { stringResource(TextKey.date) }, width = 120),
    DocumentNumber({ stringResource(TextKey.number) }, width = 110),
    /**
     * Only Description and Person set increaseWidth, and no constant overrides print, so every
     * column keeps print = true.
     */
    Description({ stringResource(TextKey.details) }, width = 220, increaseWidth = true),
    Person({ stringResource(TextKey.contact) }, width = 160, increaseWidth = true),
    /**
     * The backticks are needed because in is a Kotlin keyword.
     */
    Input({ stringResource(TextKey.`in`) }, width = 100),
    Output({ stringResource(TextKey.out) }, width = 100),
    Balance({ stringResource(TextKey.balance) }, width = 110),
    Amount({ stringResource(TextKey.amount) }, width = 130),
    UnitPrice({ stringResource(TextKey.unit_amount) }, width = 130)
}
