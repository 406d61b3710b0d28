/*
 * Supplies the session screen's empty slot content and a preview that renders one sample session
 * through SessionContent. The sample is wrapped in a paging flow so the preview uses the same
 * LazyPagingItems input as the real screen.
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

import org.jetbrains.compose.ui.tooling.preview.Preview

// Empty composable slot content used by the session screen.
internal val SessionEmptyContent: @Composable () -> Unit = {}

@Preview
@Composable
private fun SessionScreenPreview() {
    val deviceName = stringResource(TextKey.aino_accounting)
    // Keyed on deviceName, so the list is rebuilt only when the localized label changes; it holds
    // one entry stamped with the current time.
    val sessions = remember(deviceName) {
        mutableStateListOf<SessionItemResponse>().apply {
            add(
                SessionItemResponse(
                    id = 1,
                    deviceName = deviceName,
                    platform = Platform.IOS,
                    time = getNow(),
                )
            )
        }
    }

    // PagingData.from wraps the list as one already-loaded page, so collectAsLazyPagingItems shows
    // it without a pager or network source.
    val pagingFlow = flowOf(PagingData.from(sessions))
    val pagingItem = pagingFlow.collectAsLazyPagingItems()

    SessionContent(
        pagingItem = pagingItem,
    )
}
