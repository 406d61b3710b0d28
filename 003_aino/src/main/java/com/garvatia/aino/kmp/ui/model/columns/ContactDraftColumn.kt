/*
 * Declares the seven columns of the contact draft table, each with a composable title lambda, a
 * width, and flags for widening and printing; the filter and sort enums reuse these title lambdas.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.utils.stringResource

enum class ContactDraftColumn(override val titleKey: @Composable () -> String, override val width: Int, override val increaseWidth: Boolean = false,override val print:Boolean=true) :
    TableColumn {
    /**
     * The order column shows a literal "#" instead of a translated title.
     */
    Order({ "#" }, 60),
    Date({ TextKey.date.stringResource() }, 120),
    Number({ TextKey.number.stringResource() }, 120),
    /**
     * Only Description and Person pass true for increaseWidth, and no entry overrides print, so
     * every column stays printable.
     */
    Description({ TextKey.details.stringResource() }, 230, true),
    Person({ TextKey.contact.stringResource() }, 170, true),
    Amount({ TextKey.amount.stringResource() }, 140),
    Project({ TextKey.project.stringResource() }, 150)
}
