package com.garvatia.aino.kmp.ui.screen.dashboard.projects

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.FabPosition
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.PagingData
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.itemContentType
import androidx.paging.compose.itemKey
import com.garvatia.aino.data.model.ProjectItemResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AddFloatingButton
import com.garvatia.aino.kmp.ui.component.AminimalCircularProgressIndicator
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.AppIcon
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.FullyErrorContent
import com.garvatia.aino.kmp.ui.component.GroupingTextField
import com.garvatia.aino.kmp.ui.component.IllustrationEmpty
import com.garvatia.aino.kmp.ui.component.isScrollingUp
import com.garvatia.aino.kmp.ui.model.columns.projectFilterField
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.utils.TestTags
import com.garvatia.aino.kmp.ui.utils.stringResource
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Project list screen: a searchable paged grid with an add button, plus full-screen states for
 * load errors, first load and empty results. The edit and delete flags are passed to each item,
 * and canSaveProject enables the add button.
 */
@Composable
private fun ProjectContent(
    projectList: LazyPagingItems<ProjectItemResponse>,
    projectLazyGridState: LazyGridState,
    searchTextField: FieldStates,
    canSaveProject: Boolean,
    canEditProject: Boolean,
    canDeleteProject: Boolean,
    onSearchTextFieldChange: (String) -> Unit = {},
    onDeleteClick: (Long?) -> Unit = {},
    onEditClick: (ProjectItemResponse) -> Unit = {},
    onBackClick: () -> Unit,
    onAddButtonClick: () -> Unit,
) {
    // The interop connection passes this screen's scrolling to a View-based nested scroll parent
    // when the screen is hosted in one.
    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .nestedScroll(rememberNestedScrollInteropConnection()),
        topBar = {
            AppBar(
                title = stringResource(TextKey.projects),
                onBackClick = onBackClick,
            )
        },
        floatingActionButtonPosition = FabPosition.End,
        floatingActionButton = {
            AddFloatingButton(
                text = stringResource(TextKey.add_project),
                expanded = projectLazyGridState.isScrollingUp(),
                isEmpty = projectList.itemCount == 0,
                addButtonEnable = canSaveProject,
                onClick = onAddButtonClick,
            )
        },
    ) { innerPadding ->

        when {

            // Branch order matters: errors win over loading and empty states, so a failed prepend
            // or append replaces the whole grid rather than showing a footer. The mediator's state
            // is preferred when a RemoteMediator is present, else the combined prepend state.
            projectList.loadState.prepend is LoadState.Error -> FullyErrorContent(
                modifier = Modifier.padding(innerPadding),
                loadState = projectList.loadState.mediator?.prepend
                    ?: projectList.loadState.prepend,
                onRetryClick = { projectList.retry() })


            // Same as prepend: an append failure hides items already loaded and shows a
            // full-screen retry.
            projectList.loadState.append is LoadState.Error -> FullyErrorContent(
                modifier = Modifier.padding(innerPadding),
                loadState = projectList.loadState.mediator?.append
                    ?: projectList.loadState.append,
                onRetryClick = { projectList.retry() })


            // No loadState is passed for a refresh failure, unlike the prepend and append
            // branches.
            projectList.loadState.refresh is LoadState.Error -> FullyErrorContent(
                modifier = Modifier.padding(innerPadding),
                onRetryClick = { projectList.retry() })


            // Uses the source refresh state, not the combined one, so the spinner shows only while
            // the local source itself is loading.
            projectList.loadState.source.refresh is LoadState.Loading -> {

                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(innerPadding),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {

                    AminimalCircularProgressIndicator(
                        modifier = Modifier.sizeIn(maxHeight = 250.dp)
                    )

                }

            }


            // The empty illustration needs a finished source refresh as well as zero items, so it
            // never flashes before the first page arrives. verticalScroll lets the illustration
            // scroll when it is taller than the space left.
            projectList.loadState.source.refresh is LoadState.NotLoading && projectList.itemCount < 1 -> {

                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(innerPadding)
                        .padding(horizontal = 16.dp)
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {


                    IllustrationEmpty()

                }
            }

            else -> {

                // The grid and the search field share this Box, so the field, declared later, is
                // drawn over the top of the grid.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(innerPadding)
                        .padding(top = 8.dp, start = 16.dp, end = 16.dp),
                    contentAlignment = Alignment.TopCenter
                ) {


                    // Columns are at least 300dp wide. For example, 668dp of width with 16dp
                    // spacing gives (668 + 16) / (300 + 16) = 2 columns. The 74dp top padding
                    // keeps the first row below the overlaid search field, and the 80dp bottom
                    // padding keeps the last row clear of the add button.
                    LazyVerticalGrid(
                        columns = GridCells.Adaptive(300.dp),
                        state = projectLazyGridState,
                        contentPadding = PaddingValues(top = 74.dp, bottom = 80.dp, start = 0.dp, end = 0.dp),
                        horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally),
                        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.Top),
                    ) {

                        // Keys come from item.id, so ids must be unique across loaded pages or the
                        // grid throws. Null placeholders get index-based keys and render nothing.
                        items(count = projectList.itemCount,
                            key = projectList.itemKey { item -> item.id },
                            contentType = projectList.itemContentType { it }) { index ->

                            projectList[index]?.let { item ->

                                ProjectListItemContent(
                                    data = item,
                                    onDeleteClick = onDeleteClick,
                                    onEditClick = onEditClick,
                                    canEditProject = canEditProject,
                                    canDeleteProject = canDeleteProject,
                                )

                            }
                        }

                        // Show loading indicator at the bottom
                        if (projectList.loadState.append is LoadState.Loading) {
                            // Spans the full row so the footer spinner is centred under all
                            // columns, not placed in a single cell.
                            item(span = { GridItemSpan(maxLineSpan) }) {
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(16.dp),
                                    contentAlignment = Alignment.Center
                                ) {
                                    AminimalCircularProgressIndicator()
                                }
                            }
                        }
                    }


                    // Declared after the grid so it stays on top while the items scroll beneath
                    // it.
                    GroupingTextField(
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag(TestTags.TAG.PROJECT_SEARCH_TEXT_FIELD),
                        options = searchTextField,
                        singleLine = true,
                        label = stringResource(TextKey.search_here),
                        trailingIcon = if (searchTextField.textField.value.text.isNotEmpty()) {
                            {
                                // Clearing writes the field state directly, so
                                // onSearchTextFieldChange is not called with the empty text. The
                                // button only appears while the text is non-empty.
                                IconButton(
                                    onClick = {
                                        searchTextField.textField.value =
                                            searchTextField.textField.value.copy(
                                                text = ""
                                            )
                                    }
                                ) {
                                    AppIcon(
                                        imageVector = Icons.Default.Clear,
                                        modifier = Modifier.height(14.dp).width(14.dp).clip(
                                            CircleShape
                                        )
                                            .background(MaterialTheme.colorScheme.inverseSurface)
                                            .padding(2.dp),
                                        tint = MaterialTheme.colorScheme.inverseOnSurface
                                    )
                                }
                            }
                        } else null,
                        keyboardOptions = KeyboardOptions(
                            capitalization = KeyboardCapitalization.Words,
                        ),
                        onValueChange = onSearchTextFieldChange,
                    )

                }
            }
        }
    }
}

@Preview
@Composable
private fun ProjectContentPreview() {
    AinoTheme {
        // Empty PagingData stands in for a real pager, so the preview renders without a data
        // source.
        ProjectContent(
            projectList = MutableStateFlow(PagingData.empty<ProjectItemResponse>()).collectAsLazyPagingItems(),
            projectLazyGridState = LazyGridState(),
            searchTextField = projectFilterField(),
            canSaveProject = true,
            onSearchTextFieldChange = { },
            onDeleteClick = { },
            onEditClick = { },
            canEditProject = true,
            canDeleteProject = true,
            onBackClick = { },
            onAddButtonClick = { }
        )
    }
}
