/*
 * Holds two composable lambdas as shared instances; the second gives SessionContent a paging list
 * holding one session entry built from local data.
 */
package com.garvatia.aino.kmp.ui.screen.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.paging.PagingData
import androidx.paging.compose.collectAsLazyPagingItems

import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.data.model.SessionItemResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.utils.getNow

import kotlinx.coroutines.flow.flowOf

internal object ComposableSingletonsSessionScreen {

    /**
     * Its body is empty, so invoking it emits nothing.
     */
    @JvmField
    val lambda33676803: @Composable (() -> Unit) = {
    }

    @JvmField
    val lambda1316512664: @Composable (() -> Unit) = {
        val deviceName = stringResource(key = TextKey.aino_accounting)
        val list = remember(deviceName) {
            // Keyed on deviceName, the list and its getNow timestamp are rebuilt only when the
            // localized string changes; the PagingData flow below is recreated on each
            // recomposition but always wraps this same list.
            mutableStateListOf<SessionItemResponse>(
                SessionItemResponse(
                    id = 1,
                    deviceName = deviceName,
                    platform = Platform.IOS,
                    lastActivityAt = getNow(),
                )
            )
        }
        val flow = flowOf(PagingData.from(list))
        val sessions = flow.collectAsLazyPagingItems()
        SessionContent(sessions)
    }
}
