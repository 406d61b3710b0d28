package com.garvatia.aino.kmp.ui.screen.dashboard.membership

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.MembershipItemResponse
import com.garvatia.aino.data.model.MembershipOrderColumn
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.ui.component.PlatformPullToRefreshBox

/**
 * Draws the filter button and the sort button with its dropdown. The flags arrive as MutableState
 * so that opening the sheet or menu here is seen by the owner that shows them.
 */
@Composable
private fun MembershipActionButtons(
    showFilterBottomSheet: MutableState<Boolean>,
    popupSortShow: MutableState<Boolean>,
    orderColumn: MembershipOrderColumn,
    onSortClick: (MembershipOrderColumn) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 0.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        PrimaryButton(
            modifier = Modifier,
            text = Res.string.filter,
            icon = {
                Icon(
                    painter = Res.drawable.ic_filter,
                    contentDescription = Res.string.filter.toText(),
                    modifier = Modifier.padding(end = 6.dp),
                    tint = Color.Unspecified,
                )
            },
            onClick = {
                showFilterBottomSheet.value = true
            }
        )
        PlatformSpacer(
            modifier = Modifier.width(8.dp),
            isHorizontal = true
        )
        FilledTonalButton(
            modifier = Modifier,
            onClick = {
                popupSortShow.value = true
            },
            shape = RoundedCornerShape(10.dp),
            border = BorderStroke(1.dp, MaterialTheme.colors.onPrimary),
            colors = ButtonDefaults.filledTonalButtonColors(
                containerColor = Color.Transparent
            ),
            contentPadding = PaddingValues(6.dp)
        ) {
            Icon(
                painter = Res.drawable.ic_arrow_down_up,
                contentDescription = Res.string.sort.toText(),
                modifier = Modifier.padding(end = 6.dp),
                tint = MaterialTheme.colors.onPrimary,
            )
            Text(
                text = Res.string.sort.toText(),
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colors.onPrimary
            )
        }
        // The menu's visibility is bound to popupSortShow, which the sort button sets to true.
        PlatformDropdownMenu(
            listData = listOf(
                Res.string.low_to_high to MembershipOrderColumn.Low,
                Res.string.high_to_low to MembershipOrderColumn.High,
            ),
            expanded = popupSortShow,
            onSelected = { selectedOrder: OrderColumn ->
                onSortClick(selectedOrder as MembershipOrderColumn)
            },
            onListViewTypeChange = {},
            titleColor = { orderType ->
                when (orderType) {
                    // The option equal to the current orderColumn is drawn in onPrimary and every
                    // other option in primary, which marks the active sort.
                    orderColumn -> MaterialTheme.colors.onPrimary
                    else -> MaterialTheme.colors.primary
                }
            },
            title = { it.toText() }
        )
        // Takes all the width left over, so the buttons stay packed at the start of the row.
        PlatformSpacer(
            modifier = Modifier.weight(1f),
            isHorizontal = false
        )
    }
}

/**
 * Membership list screen with filter, sort and pull-to-refresh. The flags below live only while
 * this stays in composition and reset to false or empty after it leaves.
 */
@Composable
private fun MembershipContent(
    users: List<MembershipItemResponse>,
    canManageUsers: Boolean,
    canManagePrivilegedUsers: Boolean,
    currentMembershipId: Long,
    filters: Map<String, Any>,
    orderColumn: MembershipOrderColumn,
    listLoadState: State,
    onBackClick: () -> Unit,
    onRefresh: () -> Unit,
    onFilterDone: (Map<String, Any>) -> Unit,
    onSortClick: (MembershipOrderColumn) -> Unit,
    onAddClick: () -> Unit,
    onEditClick: (MembershipItemResponse) -> Unit,
    onDeleteClick: (MembershipItemResponse) -> Unit,
    bottomBar: @Composable () -> Unit
) {
    val showDeleteDialog = remember { mutableStateOf(false) }
    val showFilterBottomSheet = remember { mutableStateOf(false) }
    val showLogoutDialog = remember { mutableStateOf(false) }
    val enabledSearch = remember { mutableStateOf(false) }
    val isPullRefreshing = remember { mutableStateOf(false) }
    val keywords = remember { mutableStateOf("") }
    val popupSortShow = remember { mutableStateOf(false) }
    val listState = rememberLazyListState()
    val loadState = listLoadState as? State ?: State.Initial
    // Only State.Loading counts as loading; Initial and every other state do not.
    val isLoading = loadState is State.Loading
    val visibleUsers = users
    PlatformScaffold(
        modifier = Modifier.fillMaxSize(),
        title = Res.string.membership,
        onBackClick = onBackClick,
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 15.dp, end = 15.dp, bottom = 10.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                MembershipActionButtons(showFilterBottomSheet, popupSortShow, orderColumn, onSortClick)
            }
            PlatformPullToRefreshBox(
                Modifier.fillMaxSize(),
                isPullRefreshing.value,
                {
                    // The flag is raised before onRefresh so the indicator shows at once. Nothing
                    // in this function lowers it; the same MutableState goes to
                    // MembershipListContent, which has to clear it.
                    isPullRefreshing.value = true
                    onRefresh()
                }
            ) {
                MembershipListContent(
                    listLoadState = loadState,
                    isLoading = isLoading,
                    users = users,
                    isPullRefreshing = isPullRefreshing,
                    onRefresh = onRefresh,
                    visibleUsers = visibleUsers,
                    listState = listState,
                    onEditClick = onEditClick,
                    onDeleteClick = onDeleteClick,
                    canManageUsers = canManageUsers,
                    canManagePrivilegedUsers = canManagePrivilegedUsers,
                    currentMembershipId = currentMembershipId
                )
            }
        }
    }
    // The sheet sits outside the scaffold so it draws over the whole screen. It reads the current
    // filters on each recomposition, so it opens preset to the values last handed to onFilterDone.
    FilterBottomSheet(
        modelList = MembershipFilterStatus,
        showFilterBottomSheet = showFilterBottomSheet,
        status = filters["status"].asList(),
        created = filters["created"].asList(),
        priceLow = filters["priceLow"].asFloat(),
        priceHigh = filters["priceHigh"].asFloat(),
        onFilterDone = onFilterDone
    )
}
