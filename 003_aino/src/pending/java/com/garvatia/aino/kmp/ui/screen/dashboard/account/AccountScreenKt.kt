package com.garvatia.aino.kmp.ui.screen.dashboard.account

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.mutableStateOf
import androidx.navigation.NavHostController
import androidx.paging.compose.collectAsLazyPagingItems
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.kmp.extentions.HandlePagingError
import com.garvatia.aino.kmp.extentions.OnResume
import com.garvatia.aino.kmp.LocalBusinessNavController
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.viewmodel.AccountViewModel
import com.garvatia.aino.platform.getPlatform
import org.koin.compose.viewmodel.koinViewModel
import org.koin.compose.koinInject

// Loads the account list and wires search, navigation and delete handling into AccountContent.
@Composable
fun AccountScreen(
    viewModel: AccountViewModel = koinViewModel(),
    businessNavController: NavHostController = LocalBusinessNavController.current,
    mainNavController: NavHostController = LocalMainNavController.current,
    businessValue: BusinessValue = koinInject(),
) {
    // This one LazyPagingItems instance feeds the list, the platform content and the resume
    // refresh, so all three see the same pages.
    val accountList = viewModel.accountDataPaging.collectAsLazyPagingItems()
    // Shared with deleteAccount and accountScreenContent, which both read and write it to show or
    // hide the delete dialog.
    val showDeleteDialog = remember { mutableStateOf(false) }
    // Saveable, so the selected id survives configuration change and process recreation, while the
    // dialog flag above is plain remember and resets to hidden.
    val selectedId = rememberSaveable { mutableStateOf<Long?>(null) }

    accountList.HandlePagingError()

    // The permission flags are re-read from the access profile on every recomposition.
    AccountContent(
        accountList = accountList,
        canSave = businessValue.accessProfile.hasPermission("account.save"),
        canEdit = businessValue.accessProfile.hasPermission("account.edit"),
        canDelete = businessValue.accessProfile.hasPermission("account.delete"),
        onSearchChanged = { searchAccounts(viewModel, it) },
        onNavigateUp = { businessNavController.navigateUp() },
        onItemClick = { openAccount(it) },
        onAdd = { mainNavController.navigate(Routes.OperationAccount()) },
        onEdit = { editAccount(mainNavController, it) },
        onDelete = { deleteAccount(showDeleteDialog, selectedId, it) },
        platformContent = {
            accountScreenContent(showDeleteDialog, selectedId, accountList)
        },
        platform = getPlatform(),
    )

    // Reload the list whenever the screen comes back to the foreground.
    OnResume { accountList.refresh() }
}
