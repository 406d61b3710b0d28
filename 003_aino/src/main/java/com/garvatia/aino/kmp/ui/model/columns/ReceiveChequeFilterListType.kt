/*
 * Enumerates the filter choices for received cheques, each constant carrying a composable that
 * looks up its label from a text key.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.FilterListType
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * titleKey is a composable lambda, so it can only be called from composable code, which looks up
 * the text each time it runs.
 */
enum class ReceiveChequeFilterListType(
    override val titleKey: @Composable () -> String = { "" }
) : FilterListType {
    ALL({ stringResource(TextKey.all) }),
    REGULAR({ stringResource(TextKey.normal) }),
    IN_COLLECTION({ stringResource(TextKey.in_collection) }),
    COLLECTED({ stringResource(TextKey.collected) }),
    RETURNED({ stringResource(TextKey.returned) }),
    SPENT({ stringResource(TextKey.endorsed) }),
}
