/*
 * Labels for invoice status filter choices: each constant supplies a composable lambda that
 * resolves its TextKey through stringResource when composed, so the text follows the current
 * locale.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable

import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.FilterListType
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * The default returns an empty title, but every constant here supplies its own.
 */
enum class InvoiceStatusFilterListType(override val titleKey: @Composable () -> String = { "" }) :
    FilterListType {
    ALL({ stringResource(TextKey.all) }),
    DRAFT({ stringResource(TextKey.draft) }),
    CONFIRMED({ stringResource(TextKey.approved) }),
    CHECKOUT({ stringResource(TextKey.settled) }),
    INCOMPLETELY_CHECKOUT({ stringResource(TextKey.partially_settled) }),
    RETURNED({ stringResource(TextKey.refunded) })
}
