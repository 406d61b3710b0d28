/*
 * Holds two composable lambdas for the projects screen: one emits nothing, and a preview feeds
 * ProjectContent two fixed items named with the localized project text plus 1 and 2. One
 * PagingData goes into flowOf and is collected as lazy paging items, so no data source is needed.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.projects

import androidx.compose.runtime.Composable
import androidx.paging.PagingData
import androidx.paging.compose.collectAsLazyPagingItems

import com.garvatia.aino.data.model.ProjectItemResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource

import kotlinx.coroutines.flow.flowOf

internal object ProjectsScreenContents {
    /**
     * Invoking this lambda renders no UI at all.
     */
    val emptyContent: @Composable () -> Unit = {}

    // Preview content with two sample projects
    val previewContent: @Composable () -> Unit = {
        val sampleProjectTitle = stringResource(TextKey.project)
        ProjectContent(
            flowOf(
                PagingData.from(
                    listOf(
                        ProjectItemResponse(1L, "$sampleProjectTitle 1", true),
                        ProjectItemResponse(2L, "$sampleProjectTitle 2", false)
                    )
                )
            ).collectAsLazyPagingItems()
        )
    }
}
