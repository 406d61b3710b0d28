/*
 * Holds two composable lambdas as single shared instances: one draws nothing, and the other shows
 * ChooseListDialog already open with a localized cancel label.
 */
package com.garvatia.aino.kmp.ui.screen.dialog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource

object ComposableSingletons {
    val lambda1858545749: @Composable () -> Unit = {

    }

    val lambda84516175: @Composable () -> Unit = {
        ChooseListDialog(
            showDialog = mutableStateOf(true),
            cancelText = stringResource(TextKey.cancel)
        )
    }
}
