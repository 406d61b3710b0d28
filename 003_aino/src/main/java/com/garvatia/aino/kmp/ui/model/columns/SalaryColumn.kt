/*
 * Defines the salary table's columns, each giving a composable title lambda, a width and two
 * flags. SalaryFilter and SalarySort reuse these title lambdas, so their labels always match the
 * column headers.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.utils.stringResource

enum class SalaryColumn(
    override val titleKey: @Composable () -> String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = true
) : TableColumn {

    /**
     * The selection column has an empty title and is the only column with print = false.
     */
    Select({ "" }, width = 60, print = false),
    Order({ "#" }, width = 70),
    Number({ TextKey.number.stringResource() }, width = 100),
    DocumentNumber({ TextKey.accounting_journal_entry.stringResource() }, width = 100),
    Date({ TextKey.date.stringResource() }, width = 100),
    /**
     * Only Description sets increaseWidth, so it is the one column marked to grow.
     */
    Description({ TextKey.description.stringResource() }, width = 200, increaseWidth = true),
    AmountPrice({ TextKey.total.stringResource() }, width = 120),
    Project({ TextKey.project.stringResource() }, width = 80)
}
