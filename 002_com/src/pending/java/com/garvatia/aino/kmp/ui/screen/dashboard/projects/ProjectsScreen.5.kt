package com.garvatia.aino.kmp.ui.screen.dashboard.projects

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.compose.collectAsLazyPagingItems
import com.garvatia.aino.data.model.ProjectItemResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.ProjectViewModel
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun ProjectChooseScreen(
    modifier: Modifier = Modifier,
    expanded: Boolean,
    searchText: String,
    refreshTrigger: Int = 0,
    includeWithoutProjectOption: Boolean = false,
    onProjectSelected: (ProjectItemResponse) -> Unit,
    viewModelKey: String? = null,
    viewModel: ProjectViewModel = koinViewModel(key = viewModelKey)
) {
    // Projects are only collected once the chooser has been expanded.
    var shouldCollect by remember { mutableStateOf(false) }

    // Only ever sets the flag to true, so expanding once enables collection for the rest of this
    // composition.
    LaunchedEffect(expanded) {
        if (expanded) {
            shouldCollect = true
        }
    }

    LaunchedEffect(includeWithoutProjectOption) {
        viewModel.setProjectSelectionMode(includeWithoutProjectOption)
    }
    val filter = viewModel.filterConfigs
    LaunchedEffect(searchText, shouldCollect) {
        // The search text is pushed into the filter only once collecting, so typing before the
        // first expansion is applied on expand.
        if (!shouldCollect) return@LaunchedEffect
        filter.applyProjectNameFilter(searchText)
    }

    // Paging data is first collected after the first expansion; since shouldCollect is never
    // reset, collapsing the chooser keeps the collected list.
    if (!shouldCollect) return
    val projectList = viewModel.projectDataPaging.collectAsLazyPagingItems()
    LaunchedEffect(refreshTrigger, shouldCollect) {
        // The default trigger of 0 never refreshes; a positive trigger already set at first
        // expansion refreshes right away.
        if (shouldCollect && refreshTrigger > 0) {
            projectList.refresh()
        }
    }

 val platform = com.garvatia.aino.platform.getPlatform()
 val projectLazyListState = androidx.compose.foundation.lazy.rememberLazyListState()
    val noDataLabel = stringResource(TextKey.no_project_found)

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Table(
            state = projectLazyListState,
            topPadding = 12.dp,
            list = projectList,
            itemKey = { projectData: ProjectItemResponse ->
                projectItemKey(projectData)
            },
            listType = ListViewType.LIST,
            refresh = { projectList.refresh() },
            retry = { projectList.retry() },
            itemContent = { projectData ->
                projectChooseItem(onProjectSelected, this, projectData)
            },
            noDataMessage = noDataLabel,
            reorderable = false,
            platform = platform
        )
    }
}
