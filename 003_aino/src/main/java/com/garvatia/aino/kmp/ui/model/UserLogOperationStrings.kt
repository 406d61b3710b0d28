/*
 * Turns a UserLogOperation into display text: titleResource delegates to titleTextKey, and
 * localizedTitle resolves that key with stringResource during composition.
 */
package com.garvatia.aino.kmp.ui.model

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.UserLogOperation
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.i18n.titleTextKey
import com.garvatia.aino.kmp.ui.utils.stringResource

@Composable
fun UserLogOperation.localizedTitle(): String {
    return stringResource(titleResource())
}

fun UserLogOperation.titleResource(): TextKey {
    return titleTextKey()
}
