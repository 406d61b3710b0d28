/*
 * Defines the seven product draft table columns, each with a composable title lambda, a fixed
 * width, and widening and print flags.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.utils.stringResource

enum class ProductDraftColumn(
    override val titleKey: @Composable () -> String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = true,
) : TableColumn {
    /**
     * Order uses a literal "#" header instead of a localized string.
     */
    Order({ "#" }, 60),
    Date({ stringResource(TextKey.date) }, 120),
    /**
     * Only Description and Person set increaseWidth.
     */
    Description({ stringResource(TextKey.details) }, 230, increaseWidth = true),
    Person({ stringResource(TextKey.contact) }, 170, increaseWidth = true),
    Input({ stringResource(TextKey.`in`) }, 110),
    Output({ stringResource(TextKey.out) }, 110),
    Amount({ stringResource(TextKey.amount) }, 140)
}
