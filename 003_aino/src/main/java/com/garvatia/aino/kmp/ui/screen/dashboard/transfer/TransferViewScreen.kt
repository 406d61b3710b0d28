/*
 * Shows one transfer's details and lets the user edit or delete it. TransferViewScreen reads
 * detail and delete state from TransferViewModel and shows cached details until a Success state
 * arrives. It reloads on first composition for an id, on pull-to-refresh, and on some later
 * resumes. Deletion goes through a confirmation dialog; a successful delete shows a snackbar and
 * navigates back. TransferDetailsContent turns the loaded transfer into spec rows, a header card
 * and origin/destination sections, which AdaptiveDetailsLayout arranges; the SourceType extensions
 * at the end supply the labels and icons these sections use.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.transfer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.duotone.Bank
import com.adamglin.phosphoricons.duotone.CalendarBlank
import com.adamglin.phosphoricons.duotone.Clock
import com.adamglin.phosphoricons.duotone.CurrencyCircleDollar
import com.adamglin.phosphoricons.duotone.Note
import com.adamglin.phosphoricons.duotone.Vault
import com.adamglin.phosphoricons.duotone.Wallet
import com.adamglin.phosphoricons.duotone.Wrench
import com.adamglin.phosphoricons.regular.PencilSimple
import com.adamglin.phosphoricons.regular.Trash
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.TransferDetailsDataResponse
import com.garvatia.aino.data.model.TransferIdRequest
import com.garvatia.aino.data.model.TransferItemResponse
import com.garvatia.aino.data.model.TransferMultiIdRequest
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalBrowseNavController
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.extentions.OnResume
import com.garvatia.aino.kmp.extentions.Result
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.component.AdaptiveDetailsLayout
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.DetailSpecItem
import com.garvatia.aino.kmp.ui.component.DetailSpecsCard
import com.garvatia.aino.kmp.ui.component.EmptyDetailView
import com.garvatia.aino.kmp.ui.component.FloatingDetailLoadingIndicator
import com.garvatia.aino.kmp.ui.component.LoadingView
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.component.PlatformPullToRefreshBox
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.component.sourceDisplayName
import com.garvatia.aino.kmp.ui.model.DialogType
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.screen.dialog.ConfirmDialog
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.theme.icon.DotsTwoOutlineVerticalBold
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.utils.stringResourceValue
import com.garvatia.aino.kmp.ui.viewmodel.TransferViewModel
import com.garvatia.aino.utils.DateTimeFormat
import com.garvatia.aino.utils.getTimeFormat
import io.github.kormium.decimal.Decimal
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * Screen entry point for a transfer id. The view model, both navigation controllers and
 * BusinessValue default to Koin or composition locals, so callers normally pass only transferId.
 * BusinessValue is used only for the permission checks on the menu items.
 */
@Composable
fun TransferViewScreen(
    transferId: Long,
    viewModel: TransferViewModel = koinViewModel(),
    browseNavController: NavHostController = LocalBrowseNavController.current,
    mainNavController: NavHostController = LocalMainNavController.current,
    businessValue: BusinessValue = koinInject()
) {
    val transferDetailState = viewModel.transferViewDetailData
    val deleteTransferState = viewModel.deleteTransferData

    // Seeded from the view model's cache so a transfer seen before can render at once. Keying
    // remember on transferId makes a new id re-read the cache instead of keeping the previous
    // transfer's data.
    val cachedTransferDetails = remember(transferId) {
        mutableStateOf(viewModel.getCachedTransferViewDetail(transferId))
    }
    val showMenu = remember { mutableStateOf(false) }
    val showDeleteDialog = remember { mutableStateOf(false) }
    val isRefreshing = remember { mutableStateOf(false) }
    // Also keyed on transferId, so opening a different transfer starts again with the flag
    // unarmed.
    val shouldRefreshOnNextResume = remember(transferId) { mutableStateOf(false) }
    val mySnackBar = LocalSnackBarHostState.current

    // Built from two resources: the transfers label is inserted into the selected_items_deleted
    // text. It is resolved here so the delete-success handler below only uses a ready string.
    val deleteSuccessMessage = stringResource(
        TextKey.selected_items_deleted,
        stringResource(TextKey.transfers)
    )
    val isDeleteLoading = deleteTransferState.value is State.Loading

    // A Success state wins. For any other state (Loading, Error or idle) the last cached value is
    // shown, so a failed refresh after an earlier load keeps the old details on screen instead of
    // blanking them.
    val transferDetails = when (val state = transferDetailState.value) {
        is State.Success -> state.data
        else -> cachedTransferDetails.value
    }
    // Drives two things: the full LoadingView when nothing is shown yet, and the floating
    // indicator on the header card when details are already visible.
    val isDetailLoading = transferDetailState.value is State.Loading
    val transfer = transferDetails?.transfer

    // Remembered per view model and id so the same lambda instance survives recomposition. It is
    // also the key for the remembered onRefresh callback further down.
    val refreshTransferDetail = remember(viewModel, transferId) {
        { viewModel.loadTransferViewDetail(transferId) }
    }

    // Runs once per transferId, not on every recomposition, so details load when the screen opens
    // or the id changes.
    LaunchedEffect(transferId) {
        refreshTransferDetail()
    }

    // Restarts whenever the state object changes. Success stores the data as the new cache and
    // stops the pull-to-refresh spinner. Error only stops the spinner. Loading leaves it running.
    // Without this, isRefreshing would never return to false after a pull.
    LaunchedEffect(transferDetailState.value) {
        when (val detailState = transferDetailState.value) {
            is State.Success -> {
                cachedTransferDetails.value = detailState.data
                isRefreshing.value = false
            }

            is State.Error -> {
                isRefreshing.value = false
            }

            else -> Unit
        }
    }

    // The first resume only arms the flag; later resumes reload the details.
    OnResume {
        if (shouldRefreshOnNextResume.value) {
            shouldRefreshOnNextResume.value = false
            refreshTransferDetail()
        } else {
            shouldRefreshOnNextResume.value = true
        }
    }

    // Every non-Success delete state is ignored here; loading and error are handled elsewhere. On
    // success the dialog is closed, the snackbar is shown, and the browse stack pops back, since
    // the transfer no longer exists.
    deleteTransferState.value.Result { state ->
        if (state !is State.Success) return@Result
        showDeleteDialog.value = false
        mySnackBar.showSuccessSnackbar(title = deleteSuccessMessage)
        browseNavController.navigateUp()
    }

    // Joins two localized words with a space rather than using a single combined resource.
    val screenTitle = stringResource(TextKey.display) + " " + stringResource(TextKey.transfer)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Constrained by screenContentMaxWidth inside a column centered horizontally, so on wide
        // windows the content sits in the middle.
        Scaffold(
            modifier = Modifier.fillMaxHeight().screenContentMaxWidth(),
            topBar = {
                AppBar(
                    title = screenTitle,
                    onBackClick = {
                        browseNavController.navigateUp()
                    },
                    showMoreButton = true, moreButtons = {
                        Box(
                            contentAlignment = Alignment.TopStart
                        ) {
                            // Shows a loading state while a delete is in flight and ignores clicks
                            // then, so the menu cannot be reopened during deletion.
                            AppBarButton(
                                icon = DotsTwoOutlineVerticalBold,
                                iconSize = 20.dp,
                                isLoading = isDeleteLoading,
                                onClick = {
                                    if (!isDeleteLoading) {
                                        showMenu.value = true
                                    }
                                }
                            )

                            // Edit uses the main navigation controller, not the browse one, to
                            // open the transfer operation route for this id.
                            val onEditClick = remember(mainNavController, transferId) {
                                {
                                    mainNavController.navigate(Routes.OperationTransfer(transferId))
                                }
                            }

                            // Only opens the confirmation dialog; the actual delete request is
                            // sent from the dialog's onConfirm.
                            val onDeleteClick = remember {
                                {
                                    showDeleteDialog.value = true
                                }
                            }

                            val onDismissMenu = remember {
                                {
                                    showMenu.value = false
                                }
                            }

                            val editText = stringResource(TextKey.edit)
                            val deleteText = stringResource(TextKey.delete)
                            val accessProfile = businessValue.accessProfile
                            val onSurfaceColor = MaterialTheme.colorScheme.onSurface
                            val errorColor = MaterialTheme.colorScheme.error
                            // Both items are always listed; a missing "transfer.edit" or
                            // "transfer.delete" permission only disables the matching item. The
                            // list is rebuilt on each recomposition, so permission and theme-color
                            // changes are picked up.
                            val popUpMenuItems = mutableListOf(
                                PopUpMenuItem(
                                    order = 1,
                                    id = PopUpItem.EDIT,
                                    label = editText,
                                    icon = PhosphorIcons.Regular.PencilSimple,
                                    color = onSurfaceColor,
                                    iconColor = onSurfaceColor,
                                    enabled = accessProfile.hasPermission("transfer.edit"),
                                    action = onEditClick
                                ),
                                PopUpMenuItem(
                                    order = 2,
                                    id = PopUpItem.DELETE,
                                    label = deleteText,
                                    icon = PhosphorIcons.Regular.Trash,
                                    color = errorColor,
                                    iconColor = errorColor,
                                    enabled = accessProfile.hasPermission("transfer.delete"),
                                    action = onDeleteClick
                                )
                            )

                            // Expansion is bound to showMenu; onDismiss resets it to false.
                            MyPopupMenu(
                                menuItems = popUpMenuItems,
                                expanded = showMenu.value,
                                onDismiss = onDismissMenu
                            )
                        }
                    }
                )
            }, containerColor = MaterialTheme.colorScheme.surface
        ) { paddingValues ->
            PlatformPullToRefreshBox(
                isRefreshing = isRefreshing.value,
                onRefresh = remember(refreshTransferDetail) {
                    {
                        // Sets the spinner before loading. The LaunchedEffect on the detail state
                        // clears it when Success or Error arrives.
                        isRefreshing.value = true
                        refreshTransferDetail()
                    }
                },
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
            ) {
                // Three cases. No transfer and loading shows LoadingView. No transfer and not
                // loading, such as an error with an empty cache, shows EmptyDetailView. Otherwise
                // the content is shown even during a reload, with the header's indicator marking
                // it.
                if (transfer == null && isDetailLoading) {
                    LoadingView()
                } else if (transfer == null) {
                    EmptyDetailView()
                } else {
                    // Source rows navigate within the browse stack to the source view for the
                    // tapped id.
                    TransferDetailsContent(
                        details = transferDetails,
                        isLoading = isDetailLoading,
                        onSourceClick = remember(browseNavController) {
                            { sourceId ->
                                browseNavController.navigate(Routes.SourceView(sourceId = sourceId))
                            }
                        }
                    )
                }
            }
        }
    }

    // Closing after a successful delete is done by the Result handler above, not by the dialog
    // itself. The confirm button shows loading while the delete runs.
    ConfirmDialog(
        visible = showDeleteDialog,
        title = stringResource(TextKey.delete) + " " + stringResource(TextKey.transfer),
        description = stringResource(
            TextKey.confirm_delete_item,
            stringResource(TextKey.transfer)
        ),
        confirmText = stringResource(TextKey.delete),
        dismissText = stringResource(TextKey.cancel),
        type = DialogType.RED,
        isButtonLoading = isDeleteLoading,
        onConfirm = remember(viewModel, transferId) {
            {
                // The delete call takes a list request, so this single id is wrapped as a
                // one-element list.
                viewModel.deleteTransfer(
                    TransferMultiIdRequest(
                        list = mutableListOf(
                            TransferIdRequest(transferId)
                        )
                    )
                )
            }
        },
        onDismiss = remember(isDeleteLoading) {
            {
                // Dismissing is ignored while a delete is running. The lambda is keyed on
                // isDeleteLoading; without that key it would keep the value captured at first
                // composition and never see the loading state.
                if (!isDeleteLoading) {
                    showDeleteDialog.value = false
                }
            }
        }
    )
}

/**
 * Builds five general spec rows from the transfer, then fills three AdaptiveDetailsLayout slots.
 * The narrow slot holds everything. mediumPrimary holds the header and specs, and widePrimary
 * holds the two source sections. The origin and destination sections are built the same way in
 * narrow and widePrimary, so a change to one must be made to both.
 */
@Composable
private fun TransferDetailsContent(
    details: TransferDetailsDataResponse,
    isLoading: Boolean,
    onSourceClick: (Long) -> Unit
) {
    val transfer = details.transfer
    // Row order here is the display order: amount, date, time, description, project. Text values
    // that come out blank show "-".
    val detailItems = buildList {
        add(
            DetailSpecItem(
                label = stringResource(TextKey.amount),
                value = transfer.amountPrice.formatCurrency(currency = true),
                icon = PhosphorIcons.Duotone.CurrencyCircleDollar
            )
        )
        // Date and time come from the same transfer.date field with different formatting. A blank
        // formatted result falls back to "-".
        add(
            DetailSpecItem(
                label = stringResource(TextKey.date),
                value = transfer.date.getDateFormatCompose(DateTimeFormat.DD_MN_YYYY)
                    .ifBlank { "-" },
                icon = PhosphorIcons.Duotone.CalendarBlank
            )
        )
        add(
            DetailSpecItem(
                label = stringResource(TextKey.time),
                value = transfer.date.getTimeFormat().ifBlank { "-" },
                icon = PhosphorIcons.Duotone.Clock
            )
        )
        add(
            DetailSpecItem(
                label = stringResource(TextKey.description),
                value = transfer.description.ifBlank { "-" },
                icon = PhosphorIcons.Duotone.Note
            )
        )
        add(
            DetailSpecItem(
                label = stringResource(TextKey.project),
                value = transfer.project.ifBlank { "-" },
                icon = PhosphorIcons.Duotone.Wrench
            )
        )
    }

    AdaptiveDetailsLayout(
        narrow = {
            TransferHeaderCard(transfer = transfer, isLoading = isLoading)
            DetailSpecsCard(items = detailItems)
            TransferSourceSection(
                title = stringResource(TextKey.origin),
                sourceId = transfer.originId,
                sourceName = sourceDisplayName(transfer.originName, transfer.originAccountingCode),
                sourceType = transfer.originType,
                wagePrice = transfer.originWagePrice,
                reference = transfer.originReference,
                onSourceClick = onSourceClick
            )
            TransferSourceSection(
                title = stringResource(TextKey.destination),
                sourceId = transfer.destinationId,
                sourceName = sourceDisplayName(
                    transfer.destinationName,
                    transfer.destinationAccountingCode
                ),
                sourceType = transfer.destinationType,
                wagePrice = transfer.destinationWagePrice,
                reference = transfer.destinationReference,
                onSourceClick = onSourceClick
            )
        },
        mediumPrimary = {
            TransferHeaderCard(transfer = transfer, isLoading = isLoading)
            DetailSpecsCard(items = detailItems)
        },
        widePrimary = {
            TransferSourceSection(
                title = stringResource(TextKey.origin),
                sourceId = transfer.originId,
                sourceName = sourceDisplayName(transfer.originName, transfer.originAccountingCode),
                sourceType = transfer.originType,
                wagePrice = transfer.originWagePrice,
                reference = transfer.originReference,
                onSourceClick = onSourceClick
            )
            TransferSourceSection(
                title = stringResource(TextKey.destination),
                sourceId = transfer.destinationId,
                sourceName = sourceDisplayName(
                    transfer.destinationName,
                    transfer.destinationAccountingCode
                ),
                sourceType = transfer.destinationType,
                wagePrice = transfer.destinationWagePrice,
                reference = transfer.destinationReference,
                onSourceClick = onSourceClick
            )
        }
    )
}

/**
 * Card with the transfer number as its title and a single badge naming the source types. The Box
 * lets the loading indicator overlay the column without shifting its layout.
 */
@Composable
private fun TransferHeaderCard(
    transfer: TransferItemResponse,
    isLoading: Boolean
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(28.dp),
        color = MaterialTheme.colorScheme.surfaceContainerLow,
        tonalElevation = 0.dp
    ) {
        Box(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 15.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The number is inserted into the localized number text through
                // stringResourceValue.
                Text(
                    text = stringResourceValue(TextKey.number, transfer.number),
                    style = MaterialTheme.typography.titleLarge,
                    color = MaterialTheme.colorScheme.onSurface,
                    modifier = Modifier.fillMaxWidth()
                )
                FlowRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // The label is the origin type, the localized "to" word, then the destination
                    // type. For example, a bank origin and a cash destination give the bank label,
                    // "to", then the cashbox label, separated by spaces.
                    TransferHeaderBadge(
                        text =
                            "${transfer.originType.sourceTypeLabel()} " +
                                stringResource(TextKey.to) +
                                " ${transfer.destinationType.sourceTypeLabel()}",
                        contentColor = MaterialTheme.colorScheme.onPrimaryContainer,
                        backgroundColor = MaterialTheme.colorScheme.primaryContainer
                    )
                }
            }
            // Drawn after the Column inside the Box, so it sits on top of the card content.
            FloatingDetailLoadingIndicator(isLoading)
        }
    }
}

/**
 * Small pill-shaped label. clip comes before background so the fill takes the circle shape, and
 * padding comes after background so the space stays inside the colored area.
 */
@Composable
private fun TransferHeaderBadge(
    text: String,
    contentColor: Color,
    backgroundColor: Color
) {
    Text(
        text = text,
        style = MaterialTheme.typography.bodySmall,
        color = contentColor,
        modifier = Modifier
            .clip(CircleShape)
            .background(backgroundColor)
            .padding(horizontal = 10.dp, vertical = 4.dp)
    )
}

/**
 * One card for either the origin or the destination, with three rows: the source name labeled and
 * iconed by its type, the bank service fee, and the reference.
 */
@Composable
private fun TransferSourceSection(
    title: String,
    sourceId: Long?,
    sourceName: String,
    sourceType: SourceType,
    wagePrice: Decimal,
    reference: String,
    onSourceClick: (Long) -> Unit
) {
    DetailSpecsCard(
        title = title,
        items = buildList {
            // The name row is clickable only when sourceId is non-null and greater than 0. For
            // example, null or 0 gives a plain row, while 42 gives a row whose click calls
            // onSourceClick(42).
            add(
                DetailSpecItem(
                    label = sourceType.sourceTypeLabel(),
                    value = sourceName.ifBlank { "-" },
                    icon = sourceType.sourceTypeIcon(),
                    onValueClick = sourceId
                        ?.takeIf { it > 0L }
                        ?.let { resolvedSourceId -> { onSourceClick(resolvedSourceId) } }
                )
            )
            // The fee is always formatted, so this row has no "-" fallback, unlike the text rows.
            add(
                DetailSpecItem(
                    label = stringResource(TextKey.bank_service_fee),
                    value = wagePrice.formatCurrency(currency = true),
                    icon = PhosphorIcons.Duotone.CurrencyCircleDollar
                )
            )
            add(
                DetailSpecItem(
                    label = stringResource(TextKey.reference),
                    value = reference.ifBlank { "-" },
                    icon = PhosphorIcons.Duotone.Note
                )
            )
        }
    )
}

/**
 * The when has no else branch, so every SourceType case must be listed both here and in
 * sourceTypeIcon; a new case needs a label and an icon.
 */
@Composable
private fun SourceType.sourceTypeLabel(): String {
    return stringResource(
        when (this) {
        SourceType.BANK -> TextKey.bank
        SourceType.CASH -> TextKey.cashbox
        SourceType.WALLET -> TextKey.wallet
        }
    )
}

/**
 * Not composable, unlike sourceTypeLabel, because it returns only an icon and resolves no string
 * resource.
 */
private fun SourceType.sourceTypeIcon() =
    when (this) {
        SourceType.BANK -> PhosphorIcons.Duotone.Bank
        SourceType.CASH -> PhosphorIcons.Duotone.Vault
        SourceType.WALLET -> PhosphorIcons.Duotone.Wallet
    }
