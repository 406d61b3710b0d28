/*
 * Defines the four payment-cheque filter choices; each holds a composable lambda that resolves its
 * localized label through stringResource only when called from composition.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.FilterListType
import com.garvatia.aino.kmp.ui.utils.stringResource

enum class PaymentChequeFilterListType(override val titleKey: @Composable () -> String = { "" }) :
    FilterListType {
    ALL({ stringResource(TextKey.all) }),
    REGULAR({ stringResource(TextKey.normal) }),
    COLLECTED({ stringResource(TextKey.cleared) }),
    RETURNED({ stringResource(TextKey.returned) }),
}
