package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Columns of the capital statement table, in the order of its row cells; Description takes the
 * width left over.
 */
enum class CapitalStatementReportColumn(
    override val titleKey: @Composable () -> String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = true
) : TableColumn {
    Order({ "#" }, 65),
    Date({ stringResource(TextKey.date) }, 110),
    Person({ stringResource(TextKey.person) }, 260),
    Description({ stringResource(TextKey.description) }, 300, increaseWidth = true),
    Amount({ stringResource(TextKey.amount) }, 160),
}
