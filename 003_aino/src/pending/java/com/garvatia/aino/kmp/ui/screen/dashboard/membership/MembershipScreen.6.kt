package com.garvatia.aino.kmp.ui.screen.dashboard.membership

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.MembershipDataResponse
import com.garvatia.aino.data.model.MembershipItemResponse
import com.garvatia.aino.data.model.MembershipOrderColumn
import com.garvatia.aino.data.model.State
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.component.AddFloatingButton
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.isScrollingUp
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.MembershipViewModel

/**
 * Reading .value inside a composable makes that composable recompose whenever the state changes.
 */
private fun membershipListOf(
    membershipListState: MutableState<State<MembershipDataResponse>>
): State<MembershipDataResponse> = membershipListState.value

private fun usersOf(
    users: MutableState<List<MembershipItemResponse>>
): List<MembershipItemResponse> = users.value

private fun deleteStateOf(
    deleteState: MutableState<State<String>>
): State<String> = deleteState.value

private fun navigateToOperation(
    mainNavController: NavHostController,
    item: MembershipItemResponse
) {
    // Only the membership id goes into the route, so the operation screen works from the id alone.
    mainNavController.navigate(
        Routes.OperationMembership(item.id)
    )
}

private fun selectForDelete(
    showDeleteDialog: MutableState<Boolean>,
    selectedMembershipId: MutableState<Long?>,
    item: MembershipItemResponse
) {
    // The id is set before the dialog flag so the dialog already has the chosen membership when it
    // first composes.
    selectedMembershipId.value = item.id
    showDeleteDialog.value = true
}

// Re-runs the screen with the same arguments when it is recomposed.
@Composable
private fun membershipScreenBlock(
    viewModel: MembershipViewModel,
    businessNavController: NavHostController,
    mainNavController: NavHostController,
    businessValue: BusinessValue,
) {
    MembershipScreen(
        viewModel = viewModel,
        businessNavController = businessNavController,
        mainNavController = mainNavController,
        businessValue = businessValue
    )
}

private fun onFiltersChanged(
    it: Map<*, *>
) { }

private fun onOrderColumnSelected(
    it: MembershipOrderColumn
) { }

private fun onEditItemClick(
    it: MembershipItemResponse
) { }

private fun onDeleteItemClick(
    it: MembershipItemResponse
) { }

@Composable
private fun membershipAppBar(
    onBackClick: () -> Unit,
) {
    AppBar(
        title = stringResource(TextKey.user_management),
        onBackClick = onBackClick
    )
}

@Composable
private fun membershipAddButton(
    canManageUsers: Boolean,
    listState: LazyListState,
    users: List<MembershipItemResponse>,
    onAddClick: () -> Unit,
) {
    // Without permission to manage users, no add button is composed at all.
    if (canManageUsers) {
        AddFloatingButton(
            text = stringResource(TextKey.add_user),
            isScrollingUp = listState.isScrollingUp(),
            emptyList = users.isEmpty(),
            onClick = remember(onAddClick) { { onAddClick() } },
        )
    }
}

private fun membershipUserItems(
    users: List<MembershipItemResponse>,
    currentMembershipId: Long,
    canManageUsers: Boolean,
    canManagePrivilegedUsers: Boolean,
    lazyListScope: LazyListScope,
    onEditClick: (MembershipItemResponse) -> Unit,
    onDeleteClick: (MembershipItemResponse) -> Unit,
) {
    // Keys are membership ids, so ids must be unique within the list. Compose rejects duplicate
    // keys, and stable keys keep each row's state when the list is reordered or refreshed.
    lazyListScope.items(
        users,
        key = { it.id }
    ) {
        membershipItemContent(
            item = it,
            currentMembershipId = currentMembershipId,
            canManageUsers = canManageUsers,
            canManagePrivilegedUsers = canManagePrivilegedUsers,
            onEditClick = onEditClick,
            onDeleteClick = onDeleteClick,
        )
    }
}

@Composable
private fun membershipDeleteDialogContent(
    showDeleteDialog: MutableState<Boolean>,
    selectedMembershipId: MutableState<Long?>,
    onDone: () -> Unit
) {
    DeleteMembershipDialog(
        showDialog = showDeleteDialog,
        membershipId = selectedMembershipId.value,
        onDone = onDone
    )
}
