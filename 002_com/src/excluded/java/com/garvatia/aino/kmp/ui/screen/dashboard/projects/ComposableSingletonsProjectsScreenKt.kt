/*
 * Holds two Composable lambdas as stored values. One builds a one-page paging flow of two sample
 * projects, titled from the localized project text plus " 1" or " 2" with flags true and false,
 * collects it as lazy paging items and passes them to ProjectContent. The other draws nothing.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.projects

import androidx.compose.runtime.Composable
import androidx.paging.PagingData
import androidx.paging.compose.collectAsLazyPagingItems
import com.garvatia.aino.data.model.ProjectItemResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource
import kotlinx.coroutines.flow.flowOf

/**
 * Being an object, it creates each lambda once, so every reference returns the same instance.
 */
internal object ComposableSingletonsProjectsScreenKt {
    // Project content filled with two sample projects
    internal val lambda_1399714189: @Composable () -> Unit = {
        val sampleProjectTitle = stringResource(TextKey.project)
        ProjectContent(
            flowOf(PagingData.from(listOf(
                ProjectItemResponse(1L, sampleProjectTitle + " 1", true), ProjectItemResponse(2L, sampleProjectTitle + " 2", false))))
                .collectAsLazyPagingItems()
        )
    }

    // Composable content that renders nothing
    internal val lambda_1963007630: @Composable () -> Unit = {}
}
