package com.garvatia.aino.kmp.ui.screen.dashboard.membership

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.navigation.NavHostController
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.kmp.LocalBusinessNavController
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.extentions.OnResume
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.kmp.ui.viewmodel.MembershipViewModel
import org.koin.compose.viewmodel.koinViewModel
import org.koin.compose.koinInject

private const val LEFT_TO_RIGHT_ISOLATE = '\u2066'
private const val POP_DIRECTIONAL_ISOLATE = '\u2069'
private const val USER_MANAGEMENT_PERMISSION = "settings.users"

@Composable
fun MembershipScreen(
    viewModel: MembershipViewModel = koinViewModel(),
    businessNavController: NavHostController = LocalBusinessNavController.current,
    mainNavController: NavHostController = LocalMainNavController.current,
    businessValue: BusinessValue = koinInject()
) {
    val membershipListState by viewModel.membershipListData
    val users by viewModel.memberships
    val accessProfile = businessValue.accessProfile
    val canManageUsers = accessProfile.hasPermission(USER_MANAGEMENT_PERMISSION)
    val canManagePrivilegedUsers = accessProfile.isOwner()
    val currentMembershipId = accessProfile.membershipId
    val filters = viewModel.filterConfigs
    val orderColumn = viewModel.orderColumn.value
    // Plain remember, so an open delete dialog and its selection are lost when the screen is
    // recreated.
    val showDeleteDialog = remember { mutableStateOf(false) }
    val selectedMembershipId = remember { mutableStateOf<Long?>(null) }
    // Saveable so the armed flag survives recreation. The first load comes from the
    // LaunchedEffect, so the first resume only arms the flag instead of loading a second time.
    val shouldRefreshOnNextResume = rememberSaveable { mutableStateOf(false) }

    // Keyed on the permission, so this reruns if it changes. A user without it is sent back and no
    // list is loaded.
    LaunchedEffect(canManageUsers) {
        if (canManageUsers) {
            viewModel.loadMemberships()
        } else {
            businessNavController.navigateUp()
        }
    }

    with(membershipListState) {
        val screenHelper: ScreenHelper = koinInject()
        val rootNavController = LocalRootNavController.current
        val mySnackBar = LocalSnackBarHostState.current

        // Any error that is not an ErrorThrowable is reported with an UnKnown status, so the
        // handler still runs. The message is empty when the state is not an error.
        val error = (this as? State.Error)
        val errorResponse = (error?.error as? ErrorThrowable)?.errorResponse
            ?: (if (error != null) ErrorResponse(StatusResponse.UnKnown) else null)
        val errorMessageText = errorResponse?.let { errorMessage(it) }.orEmpty()

        // Keyed on the state object and its message. The done flag makes each state handled once,
        // so recomposition or a re-keyed effect never shows the same error twice.
        DisposableEffect(this, errorMessageText) {
            when (this@with) {
                is State.Empty -> Unit
                is State.Loading -> Unit
                is State.Success -> if (!done) {
                    done = true
                }

                is State.Error -> if (!done) {
                    handleErrorResponse(
                        errorResponse,
                        screenHelper,
                        rootNavController,
                        mySnackBar,
                        errorMessageText
                    )
                    done = true
                }
            }
            onDispose { }
        }
    }

    // Refresh, resume and post-delete reloads all pass through this permission check.
    val refreshUsers = {
        if (canManageUsers) {
            viewModel.loadMemberships()
        }
    }

    MembershipContent(users,
        canManageUsers,
        canManagePrivilegedUsers,
        currentMembershipId,
        filters.mapKeys { it.key as Filter }.toMutableMap(),
        orderColumn,
        membershipListState,
        onBack = { businessNavController.navigateUp() },
        onRefresh = refreshUsers,
        onApplyFilters = viewModel::updateFilters,
        onOrderChange = {
            viewModel.updateOrderColumn(it)
        },
        onMakeMembership = {
            mainNavController.navigate(
                Routes.OperationMembership()
            )
        },
        onEditMembership = { membership ->
            if (!membership.canBeEdited) return@MembershipContent
            mainNavController.navigate(Routes.OperationMembership(membership.id))
        },
        onDeleteMembership = { membership ->
            if (!membership.canBeDeleted) return@MembershipContent
            selectedMembershipId.value = membership.id
            showDeleteDialog.value = true
        },
        onLoading = {
            if (showDeleteDialog.value)
                DeleteUserDialog(
                    membershipId = selectedMembershipId.value,
                    onDismiss = {
                        showDeleteDialog.value = false
                    },
                    onDelete = {
                        refreshUsers()
                    })
        }
    )

    // The first resume only arms the flag; later resumes reload the list.
    OnResume {
        if (shouldRefreshOnNextResume.value) {
            refreshUsers()
        } else {
            shouldRefreshOnNextResume.value = true
        }
    }
}
