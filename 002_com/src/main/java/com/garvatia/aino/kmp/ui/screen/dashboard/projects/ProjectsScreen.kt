/*
 * Builds a Compose screen that lists projects from ProjectViewModel's paged flow, and a project
 * chooser over the same view model. ProjectScreen reads the access-profile permissions and
 * collects the paging items. It passes named callbacks to the private ProjectContent adapter,
 * which maps them onto the public ProjectContent that draws the scaffold, search field and
 * two-column grid. Typed search text goes through a LaunchedEffect into applyProjectNameFilter,
 * which writes the Name entry of the view model's filterConfigs map in place. A delete tap runs
 * deleteRequested, which stores the id and raises a flag; projectListContent, given as the
 * scaffold's bottom bar, then composes DeleteProjectDialog, which calls deleteProject, watches
 * deleteProjectData and refreshes the list on success. ProjectChooseScreen collects the same
 * filter and paging flow in a list Table, but only after it is first expanded.
 */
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
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment.Companion.CenterVertically
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.kmp.ui.component.AinoDialog
import com.garvatia.aino.kmp.ui.component.ClickBox
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.columns.ProjectFilter
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.ProjectIdRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.DialogType
import com.garvatia.aino.kmp.ui.screen.dialog.ConfirmDialog
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.kmp.ui.utils.stringResource
import androidx.compose.runtime.setValue
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.model.ListViewType
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.FabPosition
import androidx.compose.material3.IconButton
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.tooling.preview.Preview
import androidx.paging.LoadState
import androidx.paging.PagingData
import androidx.paging.compose.itemContentType
import androidx.paging.compose.itemKey
import com.garvatia.aino.kmp.ui.component.AddFloatingButton
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.isScrollingUp
import kotlinx.coroutines.flow.MutableStateFlow
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.widthIn
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.MagnifyingGlass
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.isLessThanOrEqualTo
import com.garvatia.aino.kmp.ui.model.WindowType
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import androidx.compose.ui.unit.sp
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.DotsThreeOutline
import com.adamglin.phosphoricons.regular.PencilSimple
import com.adamglin.phosphoricons.regular.Trash
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.component.SquareIconButton
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import sh.calvin.reorderable.ReorderableCollectionItemScope
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TextField
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Dp
import com.garvatia.aino.platform.getPhosphorIconsBoldCaretStart

// Project list screen: wires the paged project list, its filters, the access-profile
// permissions and the navigation callbacks into ProjectContent.
@Composable
fun ProjectScreen(
    viewModel: ProjectViewModel = koinViewModel(),
    businessNavController: NavHostController = LocalBusinessNavController.current,
    mainNavController: NavHostController = LocalMainNavController.current,
    businessValue: BusinessValue = koinInject()
) {
    // Runs once when the screen enters composition. ProjectChooseScreen sets this same flag from
    // includeWithoutProjectOption, and this screen always turns it off.
    LaunchedEffect(Unit) {
        viewModel.setProjectSelectionMode(false)
    }
    // This one LazyPagingItems object feeds the grid, the delete dialog's onDone refresh and the
    // OnResume refresh, so all three act on the same loaded pages.
    val projectList = viewModel.projectDataPaging.collectAsLazyPagingItems()
    // The map is never replaced here; the search callback mutates the values of its Name entry.
    val filterConfigs = viewModel.filterConfigs

    // Holds the single id picked for deletion. While it is null, projectListContent composes
    // nothing.
    val selectedProjectIds = remember { mutableStateOf<Long?>(null) }
    // Passed to DeleteProjectDialog as showDialog. deleteRequested sets it to true, and the dialog
    // sets it to false on dismiss, success or error.
    val deleteDialogState = remember { mutableStateOf(false) }

    HandlePagingError(projectList)

    // Each flag gates one kind of action: save shows the add button, edit allows row click and the
    // edit icon, and delete shows the delete icon. A long press needs edit or delete.
    val isProjectSaveEnabled = businessValue.accessProfile.hasPermission("project.save")
    val isProjectEditEnabled = businessValue.accessProfile.hasPermission("project.edit")
    val isProjectDeleteEnabled = businessValue.accessProfile.hasPermission("project.delete")
    // Passed as the last, positional argument of the ProjectContent call below.
    val platform = getPlatform()

    // The named arguments items, hasSavePermission and the others exist only on the private
    // adapter, so this call resolves to that overload, which renames them for the public
    // ProjectContent.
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
        // Also runs on resume after navigating back from the add or edit screen, so changes made
        // there show in the list.
        projectList.refresh()
    }
}

/**
 * Draws the project list: a top bar with a back button, an add button shown only with save
 * permission, a search field and a grid or an empty message. Every parameter has a default, and
 * all permissions default to true. The caller's bottomSheetContent becomes the scaffold's bottom
 * bar.
 */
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
    // Remembered here so that the grid and its pagingScrollBar overlay read the same scroll state.
    val projectLazyGridState = rememberLazyGridState()

    // The returned FieldStates holds the text value, a focus requester and an error; the search
    // field and the row handlers share it.
    val searchTextField = rememberTextField()
    // Re-run the search whenever the typed text changes
    LaunchedEffect(searchTextField.textField.value.text) {
        // The key is the text string, not the whole TextFieldValue, so moving the cursor or
        // selection does not rerun the search. The effect also runs on first composition, so an
        // empty text first clears the Name filter.
        onSearchText(searchTextField.textField.value.text)
    }

    // Centres the Scaffold horizontally, since screenContentMaxWidth may cap it narrower than the
    // screen.
    Column(
        modifier = Modifier.fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The bottomBar slot receives bottomSheetContent. From ProjectScreen that is the delete
        // dialog content, which composes nothing until a project has been picked for deletion.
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
                        // With isButton false, AddButton adds the title only as a content
                        // description, so the icon alone is shown, aligned to the end with 4dp
                        // padding on both sides.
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
                // spacedBy(12dp) puts that gap between the search field and either the grid or the
                // empty box.
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(largePadding),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Writing the new value into the shared state is what changes the
                    // LaunchedEffect key above and re-runs the search. The keyboard action only
                    // hides the keyboard.
                    SearchTextField(
                        modifier = Modifier.screenContentFillMaxWidth().padding(top = doubleBaseMargin),
                        textFieldValue = searchTextField.textField.value,
                        onValueChange = { searchTextField.textField.value = it },
                        keyboardActions = KeyboardActions { keyboardController?.hide() }
                    )

                    // itemCount is zero until the first page has loaded, so the empty message also
                    // shows while that first load is pending.
                    if (projectList.itemCount > 0) {
                        // This grid always uses two fixed columns, whatever the window width, with
                        // 20dp horizontal content padding.
                        GridPlatformLazyVerticalGrid(
                            modifier = Modifier.horizontalGradientRowOverLay().pagingScrollBar(projectLazyGridState),
                            lazyGridState = projectLazyGridState,
                            columns = 2,
                            platform = platform,
                            contentPadding = PaddingValues(horizontal = mediumPlusMargin)
                        ) {
                            // Both the key and the content type are the item index, so a cell's
                            // key follows its position and not its project. A null entry, which is
                            // a not-yet-loaded placeholder, draws nothing through the ?.let below.
                            items(
                                count = projectList.itemCount,
                                contentType = { it },
                                key = { it }) { index ->
                                projectList[index]?.let {
                                    // A row click is forwarded only with edit permission. A long
                                    // press is forwarded when either edit or delete is allowed,
                                    // and the delete icon goes straight to onDeleteClick.
                                    ProjectOverview(
                                        projectResponse = it,
                                        modifier = Modifier.padding(microLittlePadding)
                                            .fillMaxWidth(),
                                        onRowLongPress = { project ->
                                            if (canEditProject || canDeleteProject) {
                                                // handleProjectLongPress decides between edit and
                                                // delete, using canEditProject.
                                                handleProjectLongPress(onEditClick, project, searchTextField, onDeleteClick, canEditProject)
                                            }
                                        },
                                        onRowClick = { project ->
                                            if (canEditProject) {
                                                // Row click and the row's edit icon both lead here,
                                                // because ProjectOverview passes onRowClick as both
                                                // callbacks.
                                                handleProjectClick(onEditClick, project, searchTextField)
                                            }
                                        },
                                        onRowDelete = onDeleteClick,
                                        canEditProject = canEditProject,
                                        canDeleteProject = canDeleteProject)
                                }
                            }
                        }
                    } else Box(modifier = Modifier.fillMaxSize().padding(bottom = posButtonPadding), contentAlignment = Alignment.Center) {
                        // The 80dp bottom padding lifts the message above the floating add button.
                        NegativeText(text = stringResource(noProjectFound))
                    }
                }
            }
        })
    }
}

// A blank query clears the name filter.
private fun Map<ProjectFilter, FilterMutableItem>.applyProjectNameFilter(query: String) {
    get(ProjectFilter.Name)?.apply {
        // Set on every call, so the Name entry always matches with CONTAINS. If the map has no
        // Name entry, get returns null and nothing changes.
        filterType.value = FilterType.CONTAINS
        // Example: "" or "   " stores null, while " ab" is stored unchanged, leading space
        // included, because the text is not trimmed.
        value.value = query.ifBlank { null }
    }
}

/**
 * Draws one project row: the title, an optional edit icon, an inactive chip, an optional delete
 * icon and a 24dp gap below. The with(item) receiver lets title, id and isProjectActive resolve on
 * the item, and this@with is the item itself. When isSelectScreen is true, only the row click
 * remains.
 */
@Composable
fun ProjectListItemContent(
    item: ProjectItemResponse,
    onDeleteClick: (Long) -> Unit = {},
    onClick: (ProjectItemResponse) -> Unit = {},
    onEditClick: (ProjectItemResponse) -> Unit = {},
    canEditProject: Boolean = true,
    canDeleteProject: Boolean = true,
    isSelectScreen: Boolean = false,
) = with(item) {
    // This flag controls the row's own delete dialog, which the delete icon no longer opens: the
    // dialog behind onDeleteClick is the one confirmation.
    val showMenu = remember { mutableStateOf(false) }
    // The click lambda is rebuilt only when onClick or item changes, so ClickBox keeps the same
    // instance across recompositions.
    ClickBox(
        modifier = Modifier.fillMaxWidth(),
        onClick = remember(onClick, item) { { onClick(item) } }
    ) {
        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the title column all the width the icons and the chip leave, which
            // pushes them to the end of the row.
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = CenterVertically) {
                    // title is the project's name; a null name shows as empty text on one line,
                    // ellipsized when too long.
                    Text(
                        modifier = Modifier.weight(1f),
                        text = title.orEmpty(),
                        style = AinoTheme.typography.body1,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // Clipping to a 50 percent rounded shape before clickable keeps the touch ripple
            // round. The click passes the whole item to onEditClick.
            if (canEditProject && !isSelectScreen) Box(
                Modifier
                    .clip(RoundedCornerShape(50))
                    .clickable { onEditClick(this@with) },
            ) {
                // Decorative icon with no content description; the tint is onSurface at 80 percent
                // opacity.
                Icon(
                    resource = Res.drawable.ic_edit_icon,
                    contentDescription = null,
                    tint = AinoTheme.color.dark.copy(alpha = 0.8f),
                    modifier = Modifier.padding(8.dp),
                )
            }
            if (!isProjectActive) Chip(
                text = StringsHelper.projectActionMenuReopen,
                style = AinoTheme.typography.caption.copy(color = AinoTheme.color.invoiceStatus),
                background = AinoTheme.color.envoiceStatusChipBackground,
            )
            // An 8dp gap before the delete icon, composed whether or not that icon is shown.
            Spacer(Modifier.width(8.dp))
            // Tapping delete hands the id to onDeleteClick, whose dialog asks once for confirmation.
            if (canDeleteProject && !isSelectScreen) Box(
                Modifier
                    .clip(RoundedCornerShape(50))
                    .clickable { onDeleteClick(id) },
            ) {
                // Same look as the edit icon, using the trash glyph.
                Icon(
                    resource = Res.drawable.ic_delete_icon,
                    contentDescription = null,
                    tint = AinoTheme.color.dark.copy(alpha = 0.8f),
                    modifier = Modifier.padding(8.dp),
                )
            }
        }
        // Inside ClickBox, below the row, so this 24dp gap also responds to the row click.
        Spacer(Modifier.height(24.dp))
        // The local AinoDialog overload composes its content only while showMenu.value is true,
        // and clears the flag on dismiss.
        AinoDialog(showMenu) {
            Column(verticalArrangement = Arrangement.Center) {
                // The question reads the confirm_delete_item text filled in with the project word.
                Text(
                    modifier = Modifier.fillMaxWidth(),
                    text = StringsHelper.customerActionMenuDeleteConfirm,
                    color = AinoTheme.color.dark,
                    style = AinoTheme.typography.title2,
                    textAlign = TextAlign.Center
                )
                Spacer(Modifier.height(16.dp))
                // Two fixed items spaced 8dp apart: confirm first, cancel second.
                LazyColumn(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    item {
                        // Closes the dialog before handing the id on, so the row's dialog is gone
                        // when the caller's own flow starts.
                        AinoButton(
                            onClick = {
                                showMenu.value = false
                                onDeleteClick(id)
                            },
                            contentColor = AinoTheme.color.buttonTextError,
                            containerColor = AinoTheme.color.errorBgColor,
                        ) {
                            Text(
                                text = StringsHelper.customerActionMenuDeleteConfirmYes,
                                style = AinoTheme.typography.button
                            )
                        }
                    }
                    item {
                        // Cancel only closes the dialog; no callback runs.
                        AinoButton(
                            onClick = {
                                showMenu.value = false
                            },
                            contentColor = AinoTheme.color.textColor,
                            containerColor = AinoTheme.color.unselectedTabColor,
                        ) {
                            Text(
                                text = StringsHelper.customerActionMenuDeleteConfirmNo,
                                style = AinoTheme.typography.button
                            )
                        }
                    }
                }
            }
        }
    }
}

// Confirmation dialog that deletes a project and reacts to the view model's delete state.
@Composable
private fun DeleteProjectDialog(
    showDialog: MutableState<Boolean>,
    projectIdRequest: ProjectIdRequest,
    viewModel: ProjectViewModel = koinViewModel(),
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    onDone: () -> Unit = {}
) {
    // Drives the confirm button's loading look. It turns true on Loading and false on success or
    // error.
    val isLoading = remember() { mutableStateOf(false) }
    // Delegated read of the view model's delete state, so this composable recomposes whenever the
    // state changes.
    val deleteProjectDataState by viewModel.deleteProjectData
    // Example: value_deleted filled in with the resolved project word, shown in the success
    // snackbar.
    val deletedText =
        stringResource(TextKey.value_deleted, stringResource(TextKey.project))
    // Copied into a plain local because a delegated property cannot be smart-cast, and the when
    // blocks below need smart casts to reach done and error.
    val deleteData = deleteProjectDataState
    val screenHelper: ScreenHelper = koinInject()
    val mainNavController = LocalRootNavController.current
    val resultSnackBar = LocalSnackBarHostState.current
    // Only Error states produce a response. It is the one carried by an ErrorThrowable, otherwise
    // a fresh UnKnown response; every other state gives null.
    val errorResponse = when (deleteData) {
        is State.Error -> (deleteData.error as? ErrorThrowable)?.errorResponse ?: run {
            ErrorResponse(StatusResponse.UnKnown)
        }

        else -> {
            null
        }
    }

    // An empty string when there is no error response.
    val errorMessage = errorResponse?.let { it.errorMessage() } ?: ""

    // The order is: stop loading, close the dialog, run onDone (from ProjectScreen, a list
    // refresh), then show the short success snackbar.
    fun onDoneEntry() {
        isLoading.value = false
        showDialog.value = false
        onDone()
        mySnackBar.showSuccessSnackbar(
            deletedText, duration = StackedSnackbarDuration.Short
        )
    }

    // Each success or error state is handled only once, then marked as done.
    DisposableEffect(deleteData, errorMessage) {
        // The effect restarts when the state object or the error message changes. Empty leaves
        // isLoading as it was.
        when (deleteData) {
            is State.Empty -> {}

            is State.Loading -> {
                isLoading.value = true
            }

            is State.Success -> {
                // done is written on the state object itself, so re-entering the effect with the
                // same Success, for example after recomposition, does not refresh or show the
                // snackbar twice.
                if (!deleteData.done) {
                    onDoneEntry()
                    deleteData.done = true
                }
            }

            is State.Error -> {
                if (!deleteData.done) {
                    // The resolved response is handed to handleErrorResponse together with the
                    // screen helper, the root nav controller, the snackbar host and the message.
                    // Then the dialog closes and the state is marked as done.
                    errorResponse.handleErrorResponse(
                        screenHelper,
                        mainNavController,
                        resultSnackBar,
                        errorMessage
                    )
                    isLoading.value = false
                    showDialog.value = false
                    deleteData.done = true
                }
            }
        }
        // DisposableEffect requires an onDispose block; nothing here needs releasing.
        onDispose { }
    }
    // The confirmation question, for example confirm_delete_item filled in with the project word.
    val deleteProjectData = stringResource(
        TextKey.confirm_delete_item, stringResource(TextKey.project)
    )
    // Resolves to the local ConfirmDialog wrapper below, which renames the arguments for the
    // shared component. The title joins the delete and project words with one space.
    ConfirmDialog(
        showDialog,
        stringResource(TextKey.delete) +
                " " + stringResource(TextKey.project),
        deleteProjectData,
        confirmButtonText = stringResource(TextKey.delete),
        dismissButtonText = stringResource(TextKey.cancel),
        dialogType = DialogType.RED, isLoading = isLoading.value,
        onConfirm = remember(projectIdRequest, viewModel) {
            {
                // A request with a null projectId sends nothing. The lambda is rebuilt only when
                // the request or the view model changes.
                projectIdRequest.projectId?.let { viewModel.deleteProject(projectIdRequest) }
            }
        },
        onDismiss = remember(showDialog) {
            {
                // Dismissing only hides the dialog; the delete state and the selected id stay as
                // they are.
                showDialog.value = false
            }
        },
    )

}

/**
 * Project picker: a list Table over the view model's paged projects, filtered by name with
 * searchText. Collection starts the first time expanded is true and then stays on. A rising
 * refreshTrigger reloads the list, and a tap passes the project to onProjectSelected.
 */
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

    // shouldCollect is only ever set to true, so collapsing the chooser again keeps the list
    // collected.
    LaunchedEffect(expanded) {
        if (expanded) {
            shouldCollect = true
        }
    }

    // Asks the view model to include or leave out the without-project option each time the flag
    // changes.
    LaunchedEffect(includeWithoutProjectOption) {
        viewModel.setProjectSelectionMode(includeWithoutProjectOption)
    }
    val filter = viewModel.filterConfigs
    // Keyed on shouldCollect as well, so the current searchText is applied as soon as collection
    // starts, and again on every later text change.
    LaunchedEffect(searchText, shouldCollect) {
        if (!shouldCollect) return@LaunchedEffect
        filter.applyProjectNameFilter(searchText)
    }

    // Returning here skips collectAsLazyPagingItems and all the UI, so nothing is loaded before
    // the first expansion.
    if (!shouldCollect) return
    val projectList = viewModel.projectDataPaging.collectAsLazyPagingItems()
    // Only a positive trigger refreshes. Example: the parent raises 0 to 1 and the list reloads;
    // if the trigger is already 3 when the chooser is first expanded, it refreshes at once.
    LaunchedEffect(refreshTrigger, shouldCollect) {
        if (shouldCollect && refreshTrigger > 0) {
            projectList.refresh()
        }
    }

 val platform = com.garvatia.aino.platform.getPlatform()
 // Remembered only after the early return, so the list state exists from the first expanded
 // composition on.
 val projectLazyListState = androidx.compose.foundation.lazy.rememberLazyListState()
    val noDataLabel = stringResource(TextKey.no_project_found)

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The local list overload of Table: 12dp top padding, items keyed by project id, refresh
        // and retry from the paging items, and rows built by projectChooseItem in the reorderable
        // item scope.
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

/**
 * Builds a body with a capped search field row above a grid Table whose column count follows the
 * window width. The rows get edit and delete actions.
 */
@Composable
private fun projectContentBody(
    projectLazyGridState: LazyGridState,
    projectList: LazyPagingItems<ProjectItemResponse>,
    platform: Platform?,
    searchTextField: FieldStates,
    onDeleteClick: (ProjectItemResponse) -> Unit,
    onEditClick: (ProjectItemResponse) -> Unit,
    canEditProject: Boolean,
    canDeleteProject: Boolean,
    paddingValue: PaddingValues
) {
    Column(
        modifier = Modifier.fillMaxSize().padding(paddingValue)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth()
                .padding(start = 15.dp, bottom = 10.dp, end = 15.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The local CustomTextField wrapper forwards the value, placeholder, icon, focus
            // requester, 100-character limit, error and colours. Its clear button passes an empty
            // TextFieldValue to the second search-change function.
            CustomTextField(
                modifier = Modifier
                    .weight(1f, fill = false)
                    .widthIn(max = 500.dp),
                textFieldModifier = Modifier.heightIn(min = 55.dp),
                value = searchTextField.textField.value,
                onValueChange = {
                    projectContentSearchChange(searchTextField, it)
                },
                placeholder = stringResource(TextKey.search),
                shape = RoundedCornerShape(16.dp),
                focusRequester = searchTextField.focusRequester,
                containerColor = MaterialTheme.colorScheme.surfaceContainer,
                leadingIcon = PhosphorIcons.Duotone.MagnifyingGlass,
                error = searchTextField.error.value,
                isBordered = false,
                readOnly = false,
                singleLine = true,
                maxLength = 100,
                onClearClick = {
                    projectContentSearchChangeSecond(searchTextField, it)
                }
            )
        }

        // Grid column count depends on the window width
        val columns = if (
            LocalWindowSize.current.width.isLessThanOrEqualTo(WindowType.MD)
        ) 1
        else if (
            LocalWindowSize.current.width.isLessThanOrEqualTo(WindowType.XL)
        ) 2
        else 3
        // With the columns above: a window up to MD gets 1 column, up to XL gets 2, and anything
        // wider gets 3. Items are keyed by project id, and each cell is built by
        // projectContentRowActions.
        Table(
            lazyGridState = projectLazyGridState,
            items = projectList,
            columns = columns,
            key = {
                projectContentItemClick(it)
            },
            listViewType = ListViewType.GRID,
            onRefresh = projectList::refresh,
            onRetry = projectList::retry,
            platform = platform,
            placeholder = stringResource(TextKey.no_project_found),
            rowContent = { item ->
                projectContentRowActions(
                    onDeleteClick,
                    onEditClick,
                    canEditProject,
                    canDeleteProject,
                    item
                )
            }
        )
    }
}

// The key selector for the project list and the reorderable item content that the project chooser builds on.

@Composable
private fun ReorderableCollectionItemScope.ProjectChooseItem(item: ProjectItemResponse, onProjectSelected: (ProjectItemResponse) -> Unit) {
    // Selection callback is kept across recompositions until onProjectSelected changes
    val onClick = remember(onProjectSelected) { { project: ProjectItemResponse -> onProjectSelected(project) } }
    // isSelectScreen hides the edit and delete icons, so a tap on the row is the only action and
    // it selects the project.
    ProjectListItemContent(item = item, onClick = onClick, isSelectScreen = true)
}

/**
 * The project id is the list key. The chooser reaches it through projectItemKey and the body grid
 * through projectContentItemClick.
 */
private fun projectIdKey(it: ProjectItemResponse): Any = it.id


// Adapters: the forms this file calls, handed on to the members that do the work.

@Composable
@JvmName("projectContentOfScreen")
private fun ProjectContent(
    items: LazyPagingItems<ProjectItemResponse>,
    hasSavePermission: Boolean,
    hasEditPermission: Boolean,
    hasDeletePermission: Boolean,
    onFilterChange: (String) -> Unit,
    onBack: () -> Unit,
    onAdd: () -> Unit,
    onItemClick: (ProjectItemResponse) -> Unit,
    onDelete: (Long?) -> Unit,
    content: @Composable () -> Unit,
    platform: Platform,
) = ProjectContent(
    projectList = items,
    canSaveProject = hasSavePermission,
    canEditProject = hasEditPermission,
    canDeleteProject = hasDeletePermission,
    onSearchText = onFilterChange,
    onBackClick = onBack,
    onAddButtonClick = onAdd,
    onEditClick = onItemClick,
    onDeleteClick = { onDelete(it) },
    bottomSheetContent = content,
    platform = platform,
)

/**
 * Routes the screen's search text into the shared Name filter.
 */
private fun filterTextChanged(filterConfigs: Map<ProjectFilter, FilterMutableItem>, text: String) =
    filterConfigs.applyProjectNameFilter(text)

/**
 * Opens the operation screen for an existing project; the add button opens the same route without
 * an id.
 */
private fun projectItemClicked(mainNavController: NavHostController, item: ProjectItemResponse) =
    mainNavController.navigate(Routes.OperationProjectScreen(projectId = item.id))

/**
 * Stores the id before raising the flag. A null id would keep projectListContent empty even with
 * the flag up; from ProjectScreen the id is always a non-null Long.
 */
private fun deleteRequested(deleteDialogState: MutableState<Boolean>, selectedProjectIds: MutableState<Long?>, id: Long?) {
    selectedProjectIds.value = id
    deleteDialogState.value = true
}

// The delete dialog of the project picked for deletion; the list reloads once it is deleted.
@Composable
private fun projectListContent(
    deleteDialogState: MutableState<Boolean>,
    selectedProjectIds: MutableState<Long?>,
    projectList: LazyPagingItems<ProjectItemResponse>,
) {
    // The id is never reset in this code, so after the first delete request DeleteProjectDialog
    // stays composed, and showDialog is what changes between requests.
    val id = selectedProjectIds.value ?: return
    DeleteProjectDialog(
        showDialog = deleteDialogState,
        projectIdRequest = ProjectIdRequest(projectId = id),
        onDone = { projectList.refresh() }
    )
}

/**
 * Spacing values in dp used by the layouts above.
 */
private val microLittlePadding = 2.dp
private val littlePadding = 4.dp
private val largePadding = 12.dp
private val baseMargin = 16.dp
private val mediumPlusMargin = 20.dp
private val doubleBaseMargin = 32.dp
private val floatingActionHeight = 56.dp
private val posButtonPadding = 80.dp

/**
 * Both names give the same key. One is the add button's content description and the other is the
 * empty-list message.
 */
private val thereAreNoProjects get() = TextKey.no_project_found
private val noProjectFound get() = TextKey.no_project_found

// The resources this file names, in the project's own strings and icons.
private object Res {
    /**
     * Getters return TextKey values; stringResource resolves them at the call site.
     */
    object string {
        val projects get() = TextKey.projects
    }

    /**
     * Phosphor vector icons, read afresh on each access through getters.
     */
    object drawable {
        val ic_edit_icon get() = PhosphorIcons.Regular.PencilSimple
        val ic_delete_icon get() = PhosphorIcons.Regular.Trash
    }
}

/**
 * Composable getters, so each read resolves its text in the current composition.
 */
private object StringsHelper {
    /**
     * Returns the inactive text, shown in the row's status chip.
     */
    val projectActionMenuReopen @Composable get() = stringResource(TextKey.inactive)
    /**
     * The delete question with the project word filled in, the same text DeleteProjectDialog
     * builds.
     */
    val customerActionMenuDeleteConfirm @Composable get() =
        stringResource(TextKey.confirm_delete_item, stringResource(TextKey.project))
    val customerActionMenuDeleteConfirmYes @Composable get() = stringResource(TextKey.yes)
    val customerActionMenuDeleteConfirmNo @Composable get() = stringResource(TextKey.no)
}

// The colour and type roles this file names, read from the Material theme.
private object AinoTheme {
    /**
     * Both dark and textColor map to onSurface. Every role is read from the current MaterialTheme
     * color scheme at each access.
     */
    object color {
        val dark @Composable get() = MaterialTheme.colorScheme.onSurface
        val textColor @Composable get() = MaterialTheme.colorScheme.onSurface
        val invoiceStatus @Composable get() = MaterialTheme.colorScheme.onTertiaryContainer
        val envoiceStatusChipBackground @Composable get() = MaterialTheme.colorScheme.tertiaryContainer
        val buttonTextError @Composable get() = MaterialTheme.colorScheme.onError
        val errorBgColor @Composable get() = MaterialTheme.colorScheme.error
        val unselectedTabColor @Composable get() = MaterialTheme.colorScheme.surfaceContainer
    }

    /**
     * Maps each type role onto a Material 3 text style.
     */
    object typography {
        val body1 @Composable get() = MaterialTheme.typography.bodyLarge
        val caption @Composable get() = MaterialTheme.typography.bodySmall
        val title2 @Composable get() = MaterialTheme.typography.titleMedium
        val button @Composable get() = MaterialTheme.typography.labelLarge
    }
}

// The list response carries no status, so every listed project counts as active.
private val ProjectItemResponse.isProjectActive get() = true
/**
 * The row's title is the project's name field.
 */
private val ProjectItemResponse.title get() = name

/**
 * Thin wrapper that lets the rows pass an ImageVector as resource.
 */
@Composable
private fun Icon(resource: ImageVector, contentDescription: String?, tint: Color, modifier: Modifier = Modifier) =
    androidx.compose.material3.Icon(imageVector = resource, contentDescription = contentDescription, tint = tint, modifier = modifier)

/**
 * Pill-shaped label: a 50 percent rounded background with 10dp by 2dp padding around the text.
 */
@Composable
private fun Chip(text: String, style: TextStyle, background: Color) = Box(
    modifier = Modifier.background(background, RoundedCornerShape(50)).padding(horizontal = 10.dp, vertical = 2.dp),
    contentAlignment = Alignment.Center
) {
    Text(text = text, style = style)
}

/**
 * Full-width Material 3 button that takes its container and content colours from the caller.
 */
@Composable
private fun AinoButton(
    onClick: () -> Unit,
    contentColor: Color,
    containerColor: Color,
    content: @Composable RowScope.() -> Unit,
) = Button(
    onClick = onClick,
    modifier = Modifier.fillMaxWidth(),
    colors = ButtonDefaults.buttonColors(containerColor = containerColor, contentColor = contentColor),
    content = content,
)

/**
 * Overload taking the visibility flag. The inner call, with onDismissRequest, resolves to the
 * shared AinoDialog component.
 */
@Composable
private fun AinoDialog(showDialog: MutableState<Boolean>, content: @Composable () -> Unit) {
    // Dismissing the dialog from outside clears the same flag that opened it.
    if (showDialog.value) AinoDialog(onDismissRequest = { showDialog.value = false }, content = content)
}

/**
 * Wraps Material 3's experimental centre-aligned app bar with a plain text title.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun CenterAlignTopAppBar(title: String, navigationButton: @Composable () -> Unit) =
    CenterAlignedTopAppBar(title = { Text(text = title) }, navigationIcon = navigationButton)

/**
 * Back button using the platform-provided caret icon, without a content description.
 */
@Composable
private fun BackButton(modifier: Modifier = Modifier, onClick: () -> Unit) =
    IconButton(modifier = modifier, onClick = onClick) {
        androidx.compose.material3.Icon(imageVector = getPhosphorIconsBoldCaretStart(), contentDescription = null)
    }

// As a button it shows its title beside the content; otherwise the title only describes the content.
@Composable
private fun AddButton(positiveTitle: String, isButton: Boolean, content: @Composable () -> Unit) = Row(
    modifier = if (isButton) Modifier.fillMaxWidth() else Modifier.semantics { contentDescription = positiveTitle },
    verticalAlignment = Alignment.CenterVertically
) {
    // The title text shows only in button form, on one ellipsized line, before the content.
    if (isButton) {
        Text(text = positiveTitle, modifier = Modifier.padding(horizontal = littlePadding), maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
    content()
}

/**
 * Filled add-circle icon shown inside the floating add button.
 */
@Composable
private fun AddCircleIcon() = androidx.compose.material3.Icon(imageVector = Icons.Filled.AddCircle, contentDescription = null)

/**
 * Single-line Material 3 text field with the search placeholder and a magnifying-glass leading
 * icon.
 */
@Composable
private fun SearchTextField(
    modifier: Modifier,
    textFieldValue: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    keyboardActions: KeyboardActions,
) = TextField(
    value = textFieldValue,
    onValueChange = onValueChange,
    modifier = modifier,
    placeholder = { Text(text = stringResource(TextKey.search)) },
    leadingIcon = { androidx.compose.material3.Icon(imageVector = PhosphorIcons.Duotone.MagnifyingGlass, contentDescription = null) },
    singleLine = true,
    keyboardActions = keyboardActions,
)

/**
 * Alias so the search field's width follows the same cap as the screen content.
 */
private fun Modifier.screenContentFillMaxWidth() = screenContentMaxWidth()

// A faint left-to-right shade laid over the rows.
private fun Modifier.horizontalGradientRowOverLay() = drawWithContent {
    // The content is drawn first, so the shade sits on top: transparent at the left, rising to
    // black at 3 percent opacity on the right.
    drawContent()
    drawRect(Brush.horizontalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.03f))))
}

// A thin bar at the end edge that shows which part of the loaded grid is in view.
private fun Modifier.pagingScrollBar(state: LazyGridState) = drawWithContent {
    // The bar is drawn after the content, so it sits over the grid.
    drawContent()
    // totalItemsCount counts the items known to the grid, so the bar reflects loaded pages rather
    // than the whole data set.
    val total = state.layoutInfo.totalItemsCount
    val visible = state.layoutInfo.visibleItemsInfo.size
    // No bar when no item is visible or when every item already fits on screen.
    if (visible in 1 until total) {
        // Example: total 40, visible 10 and an 800px height give a 200px bar.
        val barHeight = size.height * visible / total
        // In the same example, with firstVisibleItemIndex 15: (800 − 200) × 15 / 30 = 300px from
        // the top.
        val top = (size.height - barHeight) * state.firstVisibleItemIndex / (total - visible).coerceAtLeast(1)
        // A 4dp gray bar at half opacity against the right edge; its top is clamped so the bar
        // never extends below the grid.
        drawRect(
            color = Color.Gray.copy(alpha = 0.5f),
            topLeft = Offset(size.width - 4.dp.toPx(), top.coerceAtMost(size.height - barHeight)),
            size = Size(4.dp.toPx(), barHeight)
        )
    }
}

/**
 * LazyVerticalGrid with a fixed number of equal columns, the given state and the given content
 * padding.
 */
@Composable
private fun GridPlatformLazyVerticalGrid(
    modifier: Modifier,
    lazyGridState: LazyGridState,
    columns: Int,
    platform: Platform,
    contentPadding: PaddingValues,
    content: LazyGridScope.() -> Unit,
) = LazyVerticalGrid(
    columns = GridCells.Fixed(columns),
    modifier = modifier,
    state = lazyGridState,
    contentPadding = contentPadding,
    content = content,
)

/**
 * Wraps a project row with long-press detection and passes its edit icon the same callback as the
 * row click.
 */
@Composable
private fun ProjectOverview(
    projectResponse: ProjectItemResponse,
    modifier: Modifier,
    onRowLongPress: (ProjectItemResponse) -> Unit,
    onRowClick: (ProjectItemResponse) -> Unit,
    onRowDelete: (Long) -> Unit,
    canEditProject: Boolean,
    canDeleteProject: Boolean,
) = Box(modifier.pointerInput(projectResponse) {
    // pointerInput is keyed on the project, so the gesture detector restarts when the cell shows a
    // different project. Only onLongPress is handled here.
    detectTapGestures(onLongPress = { onRowLongPress(projectResponse) })
}) {
    // The row's own edit and delete actions, as the list's rows offer them.
    ProjectListItemContent(
        item = projectResponse, onClick = onRowClick, onEditClick = onRowClick, onDeleteClick = onRowDelete,
        canEditProject = canEditProject, canDeleteProject = canDeleteProject,
    )
}

// A long press opens the project for editing when that is allowed, else asks to delete it.
private fun handleProjectLongPress(
    onEditClick: (ProjectItemResponse) -> Unit,
    project: ProjectItemResponse,
    searchTextField: FieldStates,
    onDeleteClick: (Long) -> Unit,
    canEditProject: Boolean,
) {
    // Calls freeFocus on the search field's focus requester before acting.
    searchTextField.focusRequester.freeFocus()
    // Callers reach this only when edit or delete is allowed, so the else branch runs with delete
    // permission and asks to delete by id.
    if (canEditProject) onEditClick(project) else onDeleteClick(project.id)
}

/**
 * Same freeFocus step as a long press, then opens the project for editing.
 */
private fun handleProjectClick(onEditClick: (ProjectItemResponse) -> Unit, project: ProjectItemResponse, searchTextField: FieldStates) {
    searchTextField.focusRequester.freeFocus()
    onEditClick(project)
}

/**
 * Centred message in onSurfaceVariant, used for the empty-list state.
 */
@Composable
private fun NegativeText(text: String) =
    Text(text = text, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)

/**
 * Renames the caller's arguments onto the shared ConfirmDialog component, for example isLoading to
 * isButtonLoading.
 */
@Composable
private fun ConfirmDialog(
    visible: MutableState<Boolean>,
    title: String,
    description: String,
    confirmButtonText: String,
    dismissButtonText: String,
    dialogType: DialogType,
    isLoading: Boolean,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) = ConfirmDialog(
    visible = visible,
    title = title,
    description = description,
    confirmText = confirmButtonText,
    dismissText = dismissButtonText,
    type = dialogType,
    isButtonLoading = isLoading,
    onConfirm = onConfirm,
    onDismiss = onDismiss,
)

/**
 * The chooser's key selector; it delegates to projectIdKey.
 */
private fun projectItemKey(item: ProjectItemResponse) = projectIdKey(item)

/**
 * Brings the reorderable scope into receiver position so the extension ProjectChooseItem can be
 * called.
 */
@Composable
private fun projectChooseItem(
    onProjectSelected: (ProjectItemResponse) -> Unit,
    scope: ReorderableCollectionItemScope,
    item: ProjectItemResponse,
) = with(scope) { ProjectChooseItem(item, onProjectSelected) }

// The chooser's list form of Table.
@Composable
private fun <T : Any> Table(
    state: LazyListState,
    topPadding: Dp,
    list: LazyPagingItems<T>,
    itemKey: (T) -> Any,
    listType: ListViewType,
    refresh: () -> Unit,
    retry: () -> Unit,
    itemContent: @Composable ReorderableCollectionItemScope.(T) -> Unit,
    noDataMessage: String,
    reorderable: Boolean,
    platform: Platform?,
) = Table(
    modifier = Modifier.fillMaxSize().padding(top = topPadding),
    lazyListState = state,
    list = list,
    key = { index -> list.peek(index)?.let(itemKey) ?: index },
    listViewType = listType,
    onRefresh = refresh,
    onRetry = retry,
    listContent = itemContent,
    emptyTitle = noDataMessage,
    platform = platform,
)

// The list screen's grid form of Table.
@Composable
private fun <T : Any> Table(
    lazyGridState: LazyGridState,
    items: LazyPagingItems<T>,
    columns: Int,
    key: (T) -> Any,
    listViewType: ListViewType,
    onRefresh: () -> Unit,
    onRetry: () -> Unit,
    platform: Platform?,
    placeholder: String,
    rowContent: @Composable (T) -> Unit,
) = Table(
    lazyGridState = lazyGridState,
    gridCellCount = columns,
    list = items,
    key = { index -> items.peek(index)?.let(key) ?: index },
    listViewType = listViewType,
    onRefresh = onRefresh,
    onRetry = onRetry,
    listContent = { item -> rowContent(item) },
    gridContent = rowContent,
    emptyTitle = placeholder,
    platform = platform,
)

/**
 * The clear button ignores the component's value and always reports an empty TextFieldValue.
 */
@Composable
private fun CustomTextField(
    modifier: Modifier,
    textFieldModifier: Modifier,
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    placeholder: String?,
    shape: Shape,
    focusRequester: FocusRequester,
    containerColor: Color,
    leadingIcon: ImageVector?,
    error: String?,
    isBordered: Boolean,
    readOnly: Boolean,
    singleLine: Boolean,
    maxLength: Int,
    onClearClick: (TextFieldValue) -> Unit,
) = CustomTextField(
    modifier = modifier,
    value = value,
    onValueChange = onValueChange,
    placeholder = placeholder,
    leadingIcon = leadingIcon,
    focusRequester = focusRequester,
    maxLength = maxLength,
    error = error,
    singleLine = singleLine,
    readOnly = readOnly,
    containerColor = containerColor,
    onClearClick = { onClearClick(TextFieldValue()) },
)

/**
 * Writes each typed value into the shared search field state.
 */
private fun projectContentSearchChange(searchTextField: FieldStates, value: TextFieldValue) {
    searchTextField.textField.value = value
}

// The clear button's change: the field takes the empty value.
private fun projectContentSearchChangeSecond(searchTextField: FieldStates, value: TextFieldValue) {
    // From the clear button the value is always an empty TextFieldValue, so the text becomes ""
    // with the cursor at 0.
    searchTextField.textField.value = value
}

/**
 * The body grid's key selector; it delegates to projectIdKey.
 */
private fun projectContentItemClick(item: ProjectItemResponse) = projectIdKey(item)

/**
 * A delete tap hands over the whole item, not just its id. Row click and the edit icon both call
 * onEditClick.
 */
@Composable
private fun projectContentRowActions(
    onDeleteClick: (ProjectItemResponse) -> Unit,
    onEditClick: (ProjectItemResponse) -> Unit,
    canEditProject: Boolean,
    canDeleteProject: Boolean,
    item: ProjectItemResponse,
) = ProjectListItemContent(
    item = item,
    onDeleteClick = { onDeleteClick(item) },
    onClick = onEditClick,
    onEditClick = onEditClick,
    canEditProject = canEditProject,
    canDeleteProject = canDeleteProject,
)
