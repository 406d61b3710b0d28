package com.garvatia.aino.kmp.ui.screen.dashboard.projects

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import androidx.paging.compose.collectAsLazyPagingItems
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.kmp.LocalBusinessNavController
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.extentions.HandlePagingError
import com.garvatia.aino.kmp.extentions.OnResume
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.viewmodel.ProjectViewModel
import com.garvatia.aino.platform.getPlatform
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

// Project list screen: wires the paged project list, its filters, the access-profile
// permissions and the navigation callbacks into ProjectContent.
@Composable
fun ProjectScreen(
    viewModel: ProjectViewModel = koinViewModel(),
    businessNavController: NavHostController = LocalBusinessNavController.current,
    mainNavController: NavHostController = LocalMainNavController.current,
    businessValue: BusinessValue = koinInject()
) {
    // Runs once each time the screen enters composition. The ViewModel outlives composition, so
    // selection mode left on from an earlier visit is switched off before the list shows.
    LaunchedEffect(Unit) {
        viewModel.projectSelectionMode = false
    }
    val projectList = viewModel.projectDataPaging.collectAsLazyPagingItems()
    val filterConfigs = viewModel.filterConfigs

    // Null means no project is pending deletion. It is set together with deleteDialogState, and
    // both use plain remember, so they are dropped when the screen leaves composition.
    val selectedProjectIds = remember { mutableStateOf<Long?>(null) }
    val deleteDialogState = remember { mutableStateOf(false) }

    HandlePagingError(projectList)

    // These permission keys must match the strings the access profile stores. A mismatch hides the
    // matching action.
    val isProjectSaveEnabled = businessValue.accessProfile.hasPermission("project.save")
    val isProjectEditEnabled = businessValue.accessProfile.hasPermission("project.edit")
    val isProjectDeleteEnabled = businessValue.accessProfile.hasPermission("project.delete")
    val platform = getPlatform()

    ProjectContent(
        items = projectList,
        hasSavePermission = isProjectSaveEnabled,
        hasEditPermission = isProjectEditEnabled,
        hasDeletePermission = isProjectDeleteEnabled,
        onFilterChange = { text -> filterTextChanged(filterConfigs, text) },
        onBack = { businessNavController.navigateUp() },
        onAdd = { mainNavController.navigate(Routes.OperationProjectScreen()) },
        onItemClick = { item -> projectItemClicked(mainNavController, item) },
        onDelete = { id -> deleteRequested(deleteDialogState, selectedProjectIds, id) },
        content = { projectListContent(deleteDialogState, selectedProjectIds, projectList) },
        platform
    )

    // Reload the list whenever the screen comes back to the foreground
    OnResume {
        projectList.refresh()
    }
}
