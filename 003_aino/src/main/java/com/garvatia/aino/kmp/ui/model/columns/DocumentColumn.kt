/*
 * Defines the fixed set of columns for a document table, each giving a composable title, a width,
 * and flags for whether it may grow and whether it is printed. Titles are lambdas so that they are
 * resolved inside composition through stringResource.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.utils.stringResource

enum class DocumentColumn(
    override val titleKey: @Composable () -> String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = true
) : TableColumn {
    /**
     * Select and Lock have blank titles and are the only columns left out of printing.
     */
    Select(titleKey = { "" }, width = 60, increaseWidth = false, print = false),
    Order(titleKey = { "#" }, width = 70),
    Lock(titleKey = { "" }, width = 50,print = false),
    Number(titleKey = { stringResource(TextKey.number) }, width = 100),
    Reference(titleKey = { stringResource(TextKey.reference) }, width = 100),
    Date(titleKey = { stringResource(TextKey.date) }, width = 100),
    /**
     * Description is the only column with increaseWidth set.
     */
    Description(titleKey = { stringResource(TextKey.description) }, width = 200, increaseWidth = true),
    AmountPrice(titleKey = { stringResource(TextKey.amount) }, width = 120),
    Status(titleKey = { stringResource(TextKey.status) }, width = 100),
    Manual(titleKey = { stringResource(TextKey.manual) }, width = 80),
    Project(titleKey = { stringResource(TextKey.project) }, width = 80)
}
