/*
 * Renders a paged list of salaries with a top bar of bulk actions, a filter and sort row, and a
 * switch between list and table views. SalaryContent gets the paged items, one shared selection
 * list and the permission flags from its caller, and passes them to SalaryTopBar, FilterMenu and
 * SalaryListTable. The selection is a SnapshotStateList shared by reference. The filter row's
 * select-all toggle and the rows change it, and the top bar reads its size and first id to decide
 * what the more menu acts on. No action is carried out here: copy, edit, delete, print, export,
 * sort and view changes all go out through callbacks, mostly with a salary id.
 * SalaryListItemContent draws one salary row with its own selection checkbox and a per-row more
 * menu.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import com.garvatia.aino.kmp.ui.model.TableSort
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.data.model.PrintColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.navigation.NavHostController
import androidx.paging.compose.collectAsLazyPagingItems
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.data.model.SalaryItemResponse
import com.garvatia.aino.data.model.SalaryOrderColumn
import com.garvatia.aino.kmp.LocalBrowseNavController
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.extentions.HandlePagingError
import com.garvatia.aino.kmp.extentions.OnResume
import com.garvatia.aino.kmp.ui.component.HandleExcelState
import com.garvatia.aino.kmp.ui.component.HandlePrintState
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.PrintType
import com.garvatia.aino.kmp.ui.model.columns.SalaryFilter
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.defaultListViewTypeForPlatform
import com.garvatia.aino.kmp.ui.utils.idSaver
import com.garvatia.aino.kmp.ui.viewmodel.SalaryViewModel
import com.garvatia.aino.platform.PlatformBackHandler
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.platform.getPlatform
import kotlinx.coroutines.launch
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import aino.composeapp.generated.resources.Res
import aino.composeapp.generated.resources.copy_salary
import aino.composeapp.generated.resources.ic_copy_2
import aino.composeapp.generated.resources.navigationContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material3.Checkbox
import androidx.compose.ui.graphics.ColorFilter
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.kmp.ui.component.ClickBox
import com.garvatia.aino.kmp.ui.component.ClickRing
import com.garvatia.aino.kmp.ui.component.ContactListItem
import com.garvatia.aino.kmp.ui.component.MoreMenuItem
import com.garvatia.aino.kmp.ui.theme.LocalCalendar
import com.garvatia.aino.kmp.ui.theme.colorResource
import org.jetbrains.compose.resources.stringResource
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.setValue
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.SalaryMultiIdRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.model.DialogType
import com.garvatia.aino.kmp.ui.screen.dialog.ConfirmDialog
import com.garvatia.aino.kmp.ui.utils.errorMessage
import androidx.compose.ui.tooling.preview.Preview
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.data.model.SalaryIdRequest
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.model.columns.SalaryColumn
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.FilterBottomSheet
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.PrintBottomSheet
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import kotlinx.coroutines.CoroutineScope
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.LaunchedEffect
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Copy
import com.adamglin.phosphoricons.regular.MicrosoftExcelLogo
import com.adamglin.phosphoricons.regular.PencilSimple
import com.adamglin.phosphoricons.regular.Printer
import com.adamglin.phosphoricons.regular.SelectionAll
import com.adamglin.phosphoricons.regular.SelectionSlash
import com.adamglin.phosphoricons.regular.Trash
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.theme.icon.DotsTwoOutlineVerticalBold
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.RowColumnCheckBoxContent
import com.garvatia.aino.kmp.ui.component.RowColumnLinkContent
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import com.garvatia.aino.kmp.ui.component.RowContent
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.utils.DateTimeFormat
import sh.calvin.reorderable.ReorderableCollectionItemScope
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.unit.Dp
import com.adamglin.phosphoricons.regular.CalendarBlank
import com.adamglin.phosphoricons.regular.CheckSquare
import com.adamglin.phosphoricons.regular.DotsThreeOutline
import com.adamglin.phosphoricons.regular.Hash
import com.garvatia.aino.kmp.ui.component.ListItemInfoFlowRow
import com.garvatia.aino.kmp.ui.component.ListItemInfoSegment
import com.garvatia.aino.kmp.ui.component.SquareIconButton
import com.garvatia.aino.kmp.ui.utils.stringResourceValue
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import com.garvatia.aino.kmp.ui.component.FilterButton
import com.garvatia.aino.kmp.ui.component.ShowButton
import com.garvatia.aino.kmp.ui.component.SortDropDown
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.model.columns.SalarySort

/**
 * Salary list screen: a top bar with bulk actions, the filter and sort menu and the
 * list or table view of the salaries.
 */
@Composable
fun SalaryContent(
    salaryList: LazyPagingItems<SalaryItemResponse>,
    selectedIds: SnapshotStateList<Long> = mutableStateListOf<Long>(),
    listViewType: ListViewType = ListViewType.LIST,
    orderColumn: SalaryOrderColumn = SalaryOrderColumn.DATE_DESC,
    showFilterBottomSheet: MutableState<Boolean> = mutableStateOf(false),
    showPrintBottomSheet: MutableState<Boolean> = mutableStateOf(false),
    moreButtonLoading: Boolean = false,
    canCopySalary: Boolean = true,
    canEditSalary: Boolean = true,
    canDeleteSalary: Boolean = true,
    canPrintSalary: Boolean = true,
    canExportExcelSalary: Boolean = true,
    onViewChangeClick: (ListViewType) -> Unit = {},
    onSortItemClick: (SalaryOrderColumn) -> Unit = {},
    onBackClick: () -> Unit = {},
    onItemClick: (SalaryItemResponse) -> Unit = {},
    onDocumentClick: (id: Long) -> Unit = { it }

,
    onCopyClick: (id: Long) -> Unit = { it }

,
    onEditClick: (id: Long?) -> Unit = { it }

,
    onDeleteClick: (id: Long?) -> Unit = { it }

,
    onExportExcelClick: () -> Unit = {},
    bottomSheetContent: @Composable () -> Unit = {},
    platform: Platform = Platform.UNKNOW,
) {
    // Holds whether the sort popup is open. FilterMenu's sort click sets it to true, and the same
    // state object is handed to SortPopupMenu as its expanded flag, so both sides read and write
    // one value that survives recomposition of the filter row.
    val popupSortShow = remember { mutableStateOf(false) }
    // The list view and the table view each get their own scroll state. Switching views through
    // ListSwitcher then does not carry one view's scroll offset over to the other, and each view
    // comes back at its own position.
    val salaryLazyListState = rememberLazyListState()
    // Only the lazyGridContent branch below gets this state. Sharing one state between both
    // branches would mix the two scroll positions.
    val salaryLazyTableState = rememberLazyListState()
    // The snackbar host from the composition local is passed down to the top bar, whose more menu
    // gets it together with the empty-list warning text.
    val mySnackBar = LocalSnackBarHostState.current
    // Resolved here because stringResource is a composable call. The top bar and its menu get the
    // result as a plain String.
    val emptyListExportWarning = stringResource(TextKey.empty_list)

    // The outer Column fills the screen with the surface color and centers its child horizontally.
    // Because the Scaffold below is limited by screenContentMaxWidth, the content stays centered
    // when the window is wider than that limit.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // The Scaffold places SalaryTopBar on top and the caller's bottomSheetContent as the
        // bottom bar. Its content lambda applies the Scaffold's paddingValues before its own 6 dp
        // side padding, so the filter row and the list start below the top bar.
        Scaffold(
            modifier = Modifier
                .fillMaxHeight()
                .screenContentMaxWidth(),
            topBar = {
                SalaryTopBar(
                    selectedIds = selectedIds,
                    itemCount = salaryList.itemCount,
                    showPrintBottomSheet = showPrintBottomSheet,
                    onBackClick = onBackClick,
                    snakbarHostState = mySnackBar,
                    emptyListExportWarning = emptyListExportWarning,
                    onExportExcelClick = onExportExcelClick,
                    canPrintSalary = canPrintSalary,
                    canExportExcelSalary = canExportExcelSalary,
                    canCopySalary = canCopySalary,
                    canEditSalary = canEditSalary,
                    canDeleteSalary = canDeleteSalary,
                    onDeleteClick = onDeleteClick,
                    onEditClick = onEditClick,
                    onCopyClick = onCopyClick,
                    moreButtonLoading = moreButtonLoading,
                )
            },
            bottomBar = bottomSheetContent,
            containerColor = MaterialTheme.colorScheme.background,
            content = { paddingValues ->
                val listBottomPadding = 120.dp
                Column(
                    modifier = Modifier
                        .padding(paddingValues)
                        .padding(
                            start = 6.dp, end = 6.dp, bottom = 0.dp
                        )
                ) {
                    // Select-all compares only counts. If the selection size equals
                    // salaryList.itemCount, the selection is cleared. Otherwise it is replaced by
                    // every item id. Example: 3 of 20 selected gives 20 selected, and 20 of 20
                    // gives 0. An empty list with nothing selected counts as equal, so the toggle
                    // just clears an empty list.
                    FilterMenu(
                        itemCount = salaryList.itemCount,
                        selectedIds = selectedIds,
                        listViewType = listViewType,
                        showFilterBottomSheet = showFilterBottomSheet,
                        onSelectAllToggle = {
                            if (selectedIds.size == salaryList.itemCount) selectedIds.clear()
                            else {
                                // The clear comes first because a SnapshotStateList keeps
                                // duplicates. Without it, the 3 ids already selected would be
                                // added a second time: the size would become 23 instead of 20, and
                                // the equality test above would never match again.
                                selectedIds.clear()
                                // Ids are taken from itemSnapshotList in list order, and each
                                // entry is force-unwrapped before its id is read.
                                selectedIds.addAll(
                                    salaryList.itemSnapshotList.map { it!!.id }
                                )
                            }
                        },
                        onSortClick = { popupSortShow.value = true }
                    ) {
                        // The sort popup is FilterMenu's trailing content. It shows the current
                        // orderColumn and forwards the chosen column unchanged to onSortItemClick.
                        // This screen never changes orderColumn itself, so the caller must pass
                        // the new value back for the marked choice to move.
                        SortPopupMenu(
                            isExpanded = popupSortShow,
                            onItemClick = onSortItemClick,
                            orderColumn = orderColumn
                        )
                    }

                    // Both view lambdas build SalaryListTable with the same arguments and differ
                    // only in their scroll state. listViewType is passed through to the table as
                    // well. A view change goes out through onViewChangeClick and takes effect only
                    // when the caller passes a new listViewType.
                    ListSwitcher(
                        listViewType = listViewType,
                        onViewChangeClick = onViewChangeClick,
                        lazyListContent = {
                            SalaryListTable(
                                salaryList = salaryList,
                                listViewType = listViewType,
                                selectedIds = selectedIds,
                                isMobile = platform.isMobile,
                                isEditable = canEditSalary,
                                isDeletable = canDeleteSalary,
                                isCopyable = canCopySalary,
                                contentPadding = PaddingValues(
                                    bottom = listBottomPadding
                                ),
                                lazyListState = salaryLazyListState,
                                onDeleteClick = onDeleteClick,
                                onEditClick = onEditClick,
                                onCopyClick = { onCopyClick(it) },
                                onDocumentClick = onDocumentClick,
                                onItemClick = { onItemClick(it) },
                            )
                        },
                        lazyGridContent = {
                            SalaryListTable(
                                salaryList = salaryList,
                                listViewType = listViewType,
                                selectedIds = selectedIds,
                                isMobile = platform.isMobile,
                                isEditable = canEditSalary,
                                isDeletable = canDeleteSalary,
                                isCopyable = canCopySalary,
                                contentPadding = PaddingValues(
                                    bottom = listBottomPadding
                                ),
                                lazyListState = salaryLazyTableState,
                                onDeleteClick = onDeleteClick,
                                onEditClick = onEditClick,
                                onCopyClick = { onCopyClick(it) },
                                onDocumentClick = onDocumentClick,
                                onItemClick = { onItemClick(it) },
                            )
                        })
                }
            }
        )
    }
}

/**
 * Top bar of the salary screen: a titled app bar whose trailing slot holds the more menu. It only
 * reads selectedIds, using the size and the first id to decide whether the menu acts on all items,
 * one item or several, and passes the permission flags and action callbacks through unchanged.
 */
@Composable
private fun SalaryTopBar(
    selectedIds: MutableList<Long>,
    itemCount: Int,
    showPrintBottomSheet: MutableState<Boolean>,
    onBackClick: () -> Unit,
    snakbarHostState: StackedSnakbarHostState,
    emptyListExportWarning: String,
    onExportExcelClick: () -> Unit,
    onDeleteClick: (id: Long?) -> Unit,
    onEditClick: (id: Long?) -> Unit,
    onCopyClick: (id: Long) -> Unit,
    canPrintSalary: Boolean = true,
    canCopySalary: Boolean = true,
    canEditSalary: Boolean = true,
    canDeleteSalary: Boolean = true,
    canExportExcelSalary: Boolean = true,
    moreButtonLoading: Boolean = false,
) {
    // The background-colored Box fills the width behind the panel, so the area around the panel's
    // rounded corners matches the screen background.
    Box(
        modifier = Modifier
            .paddingEndPortraitTop()
            .fillMaxWidth()
            .background(color = MaterialTheme.colorScheme.background)
    ) {
        // Horizontal inset is chosen per platform through platformValue: 10 dp on Android and none
        // on web.
        Panel(
            modifier = Modifier.padding(
                horizontal = platformValue(
                    android = 10.dp,
                    web = 0.dp
                )
            ),
            shape = MaterialTheme.shapes.small,
            elevation = 1.dp,
            color = MaterialTheme.colorScheme.background
        ) {
            // The title is already resolved through stringResource, so translate is false. The
            // trailing lambda supplies the action content placed in the bar.
            AppTopBar(
                title = stringResource(TextKey.salary_list),
                onBackClick = onBackClick,
                translate = false
            ) {
                // True when the selection size equals the item count. Example: 5 items with 5
                // selected gives true and 5 with 2 gives false. 0 items with nothing selected also
                // gives true.
                val selectedAllSize = itemCount == selectedIds.size
                // itemId is set only when exactly one salary is selected. With 0 or 2+ selected it
                // is null, so the edit and delete callbacks can receive null, while the copy
                // callback takes a non-null Long.
                DocumentMorePopupMenu(
                    snakbarHostState = snakbarHostState,
                    emptyListWarningText = emptyListExportWarning,
                    selectedAllSize = selectedAllSize,
                    selectedIdsSize = selectedIds.size,
                    canExportExcel = canExportExcelSalary,
                    canPrint = canPrintSalary,
                    onExportExcelClick = onExportExcelClick,
                    itemId = if (selectedIds.size == 1) selectedIds.first() else null,
                    onDeleteClick = onDeleteClick,
                    onEditClick = onEditClick,
                    onCopyClick = { onCopyClick(it) },
                    showPrintBottomSheet = showPrintBottomSheet,
                    canCopySalary = canCopySalary,
                    canEditSalary = canEditSalary,
                    canDeleteSalary = canDeleteSalary,
                    moreButtonLoading = moreButtonLoading
                )
            }
        }
    }
}

/**
 * Renders one salary as a row: the receiver name and image on the left and a more button with
 * copy, edit and delete on the right. Once any id is in selectedIds, the row switches to selection
 * mode: it shows a checkbox, changes its shape, and a tap toggles selection instead of calling
 * onClick.
 */
@Composable
fun SalaryListItemContent(
    item: SalaryItemResponse,
    calendarType: CalendarType = LocalCalendar.current,
    selectedIds: SnapshotStateList<Long> = mutableStateListOf(),
    onEditClick: (id: Long?) -> Unit = {},
    onDeleteClick: (id: Long?) -> Unit = {},
    onCopyClick: (id: Long) -> Unit = {},
    canCopySalary: Boolean = true,
    canEditSalary: Boolean = true,
    canDeleteSalary: Boolean = true,
    onClick: (SalaryItemResponse) -> Unit = {},
) {
    // Open state of this row's own more menu, remembered per row so opening one row's menu does
    // not open the others.
    val showMenu = remember { mutableStateOf(false) }
    // Toggles whether this item is in the selection
    val onCheckBoxClick: () -> Unit = {
        if (!selectedIds.contains(item.id)) selectedIds.add(item.id) else selectedIds.remove(item.id)
    }

    // The tap action depends on the shared selection. With nothing selected, a tap calls onClick
    // with the item. Once at least one id is selected, every row's tap toggles its own id, so a
    // selection grows by tapping rows. The rounded shape with a square bottom-end corner is used
    // only in that mode.
    ClickBox(
        modifier = Modifier
            .fillMaxWidth(),
        shape = if (selectedIds.isNotEmpty()) RoundedCornerShape(
            topEnd = 22.dp,
            topStart = 22.dp,
            bottomStart = 22.dp,
            bottomEnd = 0.dp,
        ) else null,
        onClick = {
            if (selectedIds.isEmpty()) onClick(item)
            else onCheckBoxClick()
        }
    ) {
        // The item info takes the remaining width through weight(1f), so the more button keeps its
        // fixed size at the end of the row.
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            verticalAlignment = Alignment.Top
        ) {
            // ContactListItem receives the current selection count as startDp. Its trailing lambda
            // supplies the checkbox.
            ContactListItem(
                modifier = Modifier
                    .weight(1f),
                title = item.receiverName,
                image = item.image,
                startDp = selectedIds.size,
            ) {
                // The checkbox is composed only in selection mode. Its checked state is read from
                // selectedIds.contains, so it also follows changes made elsewhere, such as the
                // select-all toggle.
                if (selectedIds.isNotEmpty())
                    // onCheckedChange ignores the new value and calls the same toggle as a row
                    // tap. This gives the same result as long as checked mirrors contains.
                    Checkbox(
                        checked = selectedIds.contains(item.id),
                        onCheckedChange = {
                            onCheckBoxClick()
                        },
                    )
            }
            // The Box holds both the more button and its menu and adds 16 dp of padding at the end
            // of the row.
            Box(
                modifier = Modifier
                    .padding(end = 16.dp),
                contentAlignment = Alignment.Center
            ) {
                // Opening the menu only sets showMenu and does not touch the selection, so the
                // menu works the same in selection mode.
                ClickRing(
                    isRound = true,
                    onClick = {
                        showMenu.value = true
                    },
                ) {
                    // The icon is tinted with the navigationContent color resource. Its content
                    // description is a fixed, untranslated string.
                    Image(
                        modifier = Modifier
                            .padding(8.dp)
                            .size(24.dp),
                        imageVector = Icons.Rounded.MoreVert,
                        contentDescription = "more",
                        colorFilter = ColorFilter.tint(colorResource(Res.color.navigationContent)),
                    )
                }
                // The copy entry's visibility and enabled state both come from canCopySalary,
                // while edit and delete only get visibility flags. Each action calls its callback
                // with this row's id and then closes the menu. A dismiss closes the menu without
                // calling anything.
                MoreMenuItem(
                    expanded = showMenu.value,
                    can1Visible = { canCopySalary },
                    can1Enabled = { canCopySalary },
                    onDismissRequest = { showMenu.value = false },
                    onClickEdit = {
                        onEditClick(item.id)
                        showMenu.value = false
                    },
                    canEditVisible = canEditSalary,
                    onClickDelete = {
                        onDeleteClick(item.id)
                        showMenu.value = false
                    },
                    canDeleteVisible = canDeleteSalary,
                    showMenu1 = stringResource(Res.string.copy_salary),
                    menu1 = Res.drawable.ic_copy_2,
                    onClickMenu1 = {
                        onCopyClick(item.id)
                        showMenu.value = false
                    }
                )
            }
        }
    }
}
