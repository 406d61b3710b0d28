package com.garvatia.aino.kmp.ui.screen.dashboard.projects

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.data.model.ProjectItemResponse
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import org.jetbrains.compose.resources.stringResource

@Composable
fun ProjectContent(
    projectList: LazyPagingItems<ProjectItemResponse>,
    canSaveProject: Boolean = true,
    canEditProject: Boolean = true,
    canDeleteProject: Boolean = true,
    onSearchText: (String) -> Unit = {},
    onBackClick: () -> Unit = {},
    onAddButtonClick: () -> Unit = {},
    onEditClick: (ProjectItemResponse) -> Unit = {},
    onDeleteClick: (Long) -> Unit = {},
    bottomSheetContent: @Composable () -> Unit = {},
    platform: Platform = Platform.UNKNOW
) {
    // The same state feeds both the grid and pagingScrollBar, which keeps the scroll bar in step
    // with the list.
    val projectLazyGridState = rememberLazyGridState()

    val searchTextField = rememberTextField()
    // Re-run the search whenever the typed text changes
    LaunchedEffect(searchTextField.textField.value.text) {
        // This also runs on first composition, so onSearchText receives the initial text once
        // before any typing.
        onSearchText(searchTextField.textField.value.text)
    }

    Column(
        modifier = Modifier.fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Width is capped by screenContentMaxWidth, and the outer Column centres the capped
        // Scaffold.
        Scaffold(modifier = Modifier.fillMaxHeight().screenContentMaxWidth(), topBar = {
            CenterAlignTopAppBar(
                title = stringResource(Res.string.projects),
                navigationButton = {
                    BackButton(modifier = Modifier.padding(start = baseMargin)) { onBackClick() }
                }
            )
        }, bottomBar = bottomSheetContent, floatingActionButton = {
            if (canSaveProject) FloatingActionButton(
                onClick = onAddButtonClick,
                containerColor = Color.Unspecified,
                shape = CircleShape,
                modifier = Modifier.fillMaxWidth(0.2f).height(floatingActionHeight)
                    .padding(paddingValues = PaddingValues(horizontal = 0.dp))
                    .background(Brush.horizontalGradient(listOf(MaterialTheme.colorScheme.primary, MaterialTheme.colorScheme.background)), CircleShape),
                content = {
                    AddButton(positiveTitle = stringResource(thereAreNoProjects), isButton = false) {
                        Box(contentAlignment = Alignment.CenterEnd, modifier = Modifier.padding(horizontal = littlePadding)) {
                            AddCircleIcon()
                        }
                    }
                })
        }, containerColor = MaterialTheme.colorScheme.background, content = { paddingValues ->
            val keyboardController = LocalSoftwareKeyboardController.current
            Box(
                modifier = Modifier.fillMaxSize().padding(paddingValues),
                contentAlignment = Alignment.TopCenter
            ) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(largePadding),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    SearchTextField(
                        modifier = Modifier.screenContentFillMaxWidth().padding(top = doubleBaseMargin),
                        textFieldValue = searchTextField.textField.value,
                        onValueChange = { searchTextField.textField.value = it },
                        keyboardActions = KeyboardActions { keyboardController?.hide() }
                    )

                    // The empty-state text also shows while the first page is still loading,
                    // because itemCount is 0 until data arrives.
                    if (projectList.itemCount > 0) {
                        GridPlatformLazyVerticalGrid(
                            modifier = Modifier.horizontalGradientRowOverLay().pagingScrollBar(projectLazyGridState),
                            lazyGridState = projectLazyGridState,
                            columns = 2,
                            platform = platform,
                            contentPadding = PaddingValues(horizontal = mediumPlusMargin)
                        ) {
                            // The key is the item index, so keys are unique but follow the
                            // position rather than the project; contentType is the index too.
                            items(
                                count = projectList.itemCount,
                                contentType = { it },
                                key = { it }) { index ->
                                projectList[index]?.let {
                                    ProjectOverview(
                                        projectResponse = it,
                                        modifier = Modifier.padding(microLittlePadding)
                                            .fillMaxWidth(),
                                        onRowLongPress = { project ->
                                            if (canEditProject || canDeleteProject) {
                                                handleProjectLongPress(onEditClick, project, searchTextField, onDeleteClick, canEditProject)
                                            }
                                        },
                                        onRowClick = { project ->
                                            if (canEditProject) {
                                                // A plain tap only leads to editing, so it does
                                                // nothing without edit rights.
                                                handleProjectClick(onEditClick, project, searchTextField)
                                            }
                                        })
                                }
                            }
                        }
                    } else Box(modifier = Modifier.fillMaxSize().padding(bottom = posButtonPadding), contentAlignment = Alignment.Center) {
                        NegativeText(text = stringResource(noProjectFound))
                    }
                }
            }
        })
    }
}
