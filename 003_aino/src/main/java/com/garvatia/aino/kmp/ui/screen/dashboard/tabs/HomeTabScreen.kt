/*
 * Builds the dashboard's home tab. The main composable reads the onboarding tour state from
 * DashboardViewModel and turns it into flags that decide whether the grid shows the tour card or
 * live widgets, and whether pull-to-refresh is active. Widgets are bootstrapped on the first
 * resume. After that they are refreshed by a one-minute timer, by later resumes and by pulling
 * down, which passes true. HomeBusinessHeader draws the business photo, name and action buttons
 * that the grid can place at its top. Taps on widgets, data items and shortcuts become Routes,
 * which are handed to the onWidgetNavigate callback; openWidget does this mapping for widgets and
 * items.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.tabs

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import coil3.compose.AsyncImage
import coil3.compose.LocalPlatformContext
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Bell
import com.adamglin.phosphoricons.duotone.Lock
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.DashboardDatum
import com.garvatia.aino.data.model.DashboardWidget
import com.garvatia.aino.data.model.DashboardWidgetType
import com.garvatia.aino.data.model.OnboardingTourAction
import com.garvatia.aino.data.model.OnboardingTourResponse
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.data.model.State
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.extentions.OnResume
import com.garvatia.aino.kmp.localDashboardNavController
import com.garvatia.aino.kmp.localHomeNavController
import com.garvatia.aino.kmp.localMainNavController
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.notifications.NotificationMenuButton
import com.garvatia.aino.kmp.ui.component.PlatformPullToRefreshBox
import com.garvatia.aino.kmp.ui.component.SquareIconButton
import com.garvatia.aino.kmp.ui.component.isLessThanOrEqualTo
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.model.ScreenOrientation
import com.garvatia.aino.kmp.ui.model.WindowType
import com.garvatia.aino.kmp.ui.screen.dashboard.widgets.DashboardWidgetGrid
import com.garvatia.aino.kmp.ui.screen.dashboard.widgets.dashboardShortcuts
import com.garvatia.aino.kmp.ui.theme.localSnackBarHostState
import com.garvatia.aino.kmp.ui.theme.localWindowSize
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.DashboardViewModel
import com.garvatia.aino.kmp.ui.viewmodel.DashboardWidgetsViewModel
import com.garvatia.aino.platform.PlatformBackHandler
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.platform.businessLogo
import com.garvatia.aino.platform.platform
import kotlinx.coroutines.delay
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * Home (dashboard) tab: business header, onboarding tour and the dashboard widget grid.
 */
@Composable
fun HomeTabScreen(
    businessImageUrl: String = "",
    businessName: String = "",
    mainNavController: NavHostController = localMainNavController.current,
    homeNavController: NavHostController = localHomeNavController.current,
    dashboardNavController: NavHostController = localDashboardNavController.current,
    onManualLock: () -> Unit = {},
    onWidgetNavigate: (Routes) -> Unit = {},
    isPasscodeEnabled: Boolean = false,
    viewModel: DashboardViewModel = koinViewModel(),
    businessValue: BusinessValue = koinInject(),
    preferencesHelper: PreferencesHelper = koinInject(),
    preferencesFKeys: PreferencesFKeys = koinInject(),
    dashboardMenu: @Composable () -> Unit = {},
    widgetsViewModel: DashboardWidgetsViewModel = koinViewModel(),
) {
    // On Android the first back press only shows a hint; while the 3s cooldown runs the
    // handler is disabled, so a second press is left to the system.
    var backCooldown by remember { mutableStateOf(false) }
    // These are read here, during composition, so that the back handler lambda can use them later
    // without calling composable code itself.
    val backSnackBarHostState = localSnackBarHostState.current
    val backPressAgain = stringResource(TextKey.tap_again_to_exit)
    // The effect is keyed on backCooldown, so setting it to true restarts the effect and starts
    // the 3000 ms timer. Resetting it to false restarts the effect again, which then does nothing
    // and re-enables the handler.
    LaunchedEffect(backCooldown) {
        if (backCooldown) {
            delay(3000)
            backCooldown = false
        }
    }
    // On every platform other than Android the handler stays disabled, so back presses reach the
    // normal navigation handling.
    PlatformBackHandler(enabled = platform == Platform.ANDROID && !backCooldown) {
        backCooldown = true
        backSnackBarHostState.showInfoSnackbar(backPressAgain, duration = StackedSnackbarDuration.Short)
    }

    val windowSize = localWindowSize.current
    val isPortrait = windowSize.screenOrientation == ScreenOrientation.PORTRAIT
    val isLandscape = windowSize.screenOrientation == ScreenOrientation.LANDSCAPE
    // The header is passed to the grid when the window is portrait, or when it is landscape with a
    // height of at most MD. A taller landscape window gets null, so the grid shows no header.
    val showHeaderInForm = isPortrait || (isLandscape && windowSize.height.isLessThanOrEqualTo(WindowType.MD))
    val tourState by viewModel.onboardingTourData
    // pendingTour is non-null only for a successful load whose data is present and has shouldShow
    // set; loading, error and an empty success all give null.
    val pendingTour = (tourState as? State.Success)?.data?.takeIf { it.shouldShow }
    // Worked cases: Success with shouldShow false gives pendingTour null and terminal true, so
    // widgets show. Error shows widgets the same way. Success with shouldShow true hides widgets
    // and shows the tour. Any other state keeps both hidden.
    val tourTerminal = tourState is State.Success || tourState is State.Error
    // Widgets are shown only once the tour check has finished (success or error) and no
    // tour is pending.
    val showDashboardWidgets = pendingTour == null && tourTerminal
    // Reload the onboarding tour whenever the financial year changes.
    LaunchedEffect(businessValue.financialYearId) {
        // This also runs on first composition, so the tour is requested once before any resume
        // event.
        viewModel.loadOnboardingTour()
    }

    // Refresh the widgets every minute.
    LaunchedEffect(widgetsViewModel) {
        // The delay suspends cancellably, so the loop ends when this effect leaves composition.
        // The timer calls refresh() without the argument that pull-to-refresh passes.
        while (true) {
            delay(60_000)
            widgetsViewModel.refresh()
        }
    }

    // handle screen resume
    var isFirstResume by rememberSaveable { mutableStateOf(false) }
    // The flag starts false, so the first resume bootstraps the widgets and sets it. Every later
    // resume refreshes the widgets and reloads the tour instead. Because the flag is saveable, a
    // recreated screen does not bootstrap a second time.
    OnResume {
        if (isFirstResume) {
            widgetsViewModel.refresh()
            viewModel.loadOnboardingTour()
        } else {
            widgetsViewModel.bootstrap()
            isFirstResume = true
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        contentAlignment = Alignment.TopCenter
    ) {
        // The refresh indicator and gesture are tied to showDashboardWidgets, so pulling does
        // nothing while the tour is shown or still loading.
        val isRefreshing = showDashboardWidgets && widgetsViewModel.isPullRefreshing
        PlatformPullToRefreshBox(
            modifier = Modifier.fillMaxSize().screenContentMaxWidth(),
            isRefreshing = isRefreshing,
            onRefresh = { widgetsViewModel.refresh(true) },
            enabled = showDashboardWidgets
        ) {
            // The header and tour slots are lambdas or null. The grid gets the tour content only
            // while a tour is pending, and dataReady tells it when widget data may be shown.
            DashboardWidgetGrid(
                viewModel = widgetsViewModel,
                header = if (showHeaderInForm) {
                    {
                        // Here onNotificationClick is empty because a notificationMenu is always
                        // supplied, so the header never shows its fallback bell.
                        HomeBusinessHeader(
                            businessImageUrl = businessImageUrl,
                            businessName = businessName,
                            isPasscodeEnabled = isPasscodeEnabled,
                            onBusinessImageClick = {
                                mainNavController.navigate(Routes.Business) {
                                    // Popping up to NavGraphDashboard inclusively removes the
                                    // whole dashboard graph from the main back stack, so going
                                    // back from Business does not return here.
                                    popUpTo(Routes.NavGraphDashboard) { inclusive = true }
                                }
                            },
                            onLockClick = onManualLock,
                            onNotificationClick = { },
                            dashboardMenu = dashboardMenu,
                            notificationMenu = {
                                NotificationMenuButton(
                                    onOpenSetting = { onWidgetNavigate(Routes.NotificationSetting) }
                                )
                            }
                        )
                    }
                } else null,
                widgetContent = if (pendingTour != null) {
                    {
                        // Each tour step maps to one route through onWidgetNavigate. Only starting
                        // and dismissing the tour go through the view model, which then reports
                        // progress through onboardingTourUpdating.
                        HomeOnboardingTour(
                            data = pendingTour,
                            action = viewModel.onboardingTourUpdating.value,
                            onStart = { viewModel.updateOnboardingTour(OnboardingTourAction.START) },
                            onDismiss = { viewModel.updateOnboardingTour(OnboardingTourAction.DISMISS) },
                            onAddContact = { onWidgetNavigate(Routes.DialogOperationContact()) },
                            onAddShareholder = { onWidgetNavigate(Routes.Shareholder) },
                            onAddProduct = {
                                onWidgetNavigate(Routes.DialogOperationProduct(productType = "PRODUCT"))
                            },
                            onAddService = {
                                onWidgetNavigate(Routes.DialogOperationProduct(productType = "SERVICE"))
                            },
                            onAddBank = {
                                onWidgetNavigate(Routes.DialogOperationSource(sourceType = "BANK"))
                            },
                            onAddCash = {
                                onWidgetNavigate(Routes.DialogOperationSource(sourceType = "CASH"))
                            },
                            onAddOpeningBalance = { onWidgetNavigate(Routes.Balance) },
                            onAddInvoice = { onWidgetNavigate(Routes.OperationFlow("invoice")) }
                        )
                    }
                } else null,
                onOpenWidget = { widget, item ->
                    openWidget(widgetsViewModel, onWidgetNavigate, widget, item)
                },
                onOpenShortcut = { shortcutId ->
                    dashboardShortcuts.firstOrNull { it.id == shortcutId }
                        ?.let { onWidgetNavigate(it.route) }
                },
                dataReady = showDashboardWidgets
            )
        }
    }
}

/**
 * Lays out a full-width row with two parts. A weighted left part holds the tappable photo and the
 * name. A right part holds the optional lock button, the dashboard menu, and either the given
 * notification menu or a bell button.
 */
@Composable
fun HomeBusinessHeader(
    businessImageUrl: String,
    businessName: String,
    isPasscodeEnabled: Boolean,
    onBusinessImageClick: () -> Unit,
    onLockClick: () -> Unit,
    onNotificationClick: () -> Unit,
    dashboardMenu: @Composable () -> Unit,
    notificationMenu: (@Composable () -> Unit)? = null,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Row(
            modifier = Modifier.weight(1f),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Display business photo
            TextButton(
                onClick = onBusinessImageClick,
                modifier = Modifier.pointerHoverIcon(PointerIcon.Hand),
                contentPadding = PaddingValues(vertical = 0.dp)
            ) {
                AsyncImage(
                    model = if (businessImageUrl.isNotBlank()) {
                        // For a blank URL no request is built and a bare Any() is passed as the
                        // model instead. That leaves businessLogo, set as both placeholder and
                        // error, to fill the circle.
                        ImageRequest.Builder(LocalPlatformContext.current)
                            .data(businessImageUrl)
                            .crossfade(true)
                            .build()
                    } else Any(),
                    contentDescription = null,
                    modifier = Modifier
                        .size(60.dp)
                        .pointerHoverIcon(PointerIcon.Hand)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.surfaceContainerHighest)
                        .border(
                            4.dp,
                            MaterialTheme.colorScheme.outlineVariant,
                            CircleShape
                        ),
                    placeholder = businessLogo,
                    error = businessLogo
                )
            }
            // The name and its leading spacer appear only for a non-blank name. The weight, single
            // line and ellipsis keep a long name from pushing the right-hand buttons off screen.
            if (businessName.isNotBlank()) {
                Spacer(modifier = Modifier.width(12.dp))
                Text(
                    modifier = Modifier.weight(1f),
                    text = businessName,
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleSmall,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
        Spacer(modifier = Modifier.width(12.dp))
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The spacer sits inside the condition, so no gap is left when the lock button is
            // hidden.
            if (isPasscodeEnabled) {
                SquareIconButton(
                    icon = PhosphorIcons.Duotone.Lock,
                    size = 28.dp,
                    tint = MaterialTheme.colorScheme.onSurface,
                ) { onLockClick() }

                Spacer(modifier = Modifier.width(12.dp))
            }
            dashboardMenu()

            Spacer(modifier = Modifier.width(12.dp))

            // invoke() returns Unit, which is non-null, so the bell fallback runs only when
            // notificationMenu is null. In that case onNotificationClick is the bell's action.
            notificationMenu?.invoke() ?: run {
                SquareIconButton(
                    icon = PhosphorIcons.Duotone.Bell,
                    size = 28.dp,
                    tint = MaterialTheme.colorScheme.onSurface,
                ) { onNotificationClick() }
            }
        }
    }
}

/**
 * Maps a tapped widget to a route; item is the tapped data entry and may be null. Most list-type
 * widgets open a detail screen when item has an entityId and fall back to their list or report
 * screen otherwise. A null route means no navigation.
 */
private fun openWidget(
    widgetsViewModel: DashboardWidgetsViewModel,
    onWidgetNavigate: (Routes) -> Unit,
    widget: DashboardWidget,
    item: DashboardDatum?,
) {
    val type = widget.type
    // The cached entry is used only by the account branch, to carry its date range and project
    // name. It may be absent, and then those values fall back to null or an empty string.
    val cached = widgetsViewModel.cached[widget.id]
    val route: Routes? = when (type) {
        // For SALE_INVOICES dueFilter is always true. For SALE_CHART it is true only when the
        // tapped item's key is "overdue". For example, tapping the "overdue" slice gives
        // Invoice("SALE", true), while any other slice or no item gives false.
        DashboardWidgetType.SALE_INVOICES,
        DashboardWidgetType.SALE_CHART -> Routes.Invoice(
            invoiceType = "SALE",
            dueFilter = type == DashboardWidgetType.SALE_INVOICES || item?.key == "overdue"
        )

        DashboardWidgetType.PURCHASE_INVOICES,
        DashboardWidgetType.PURCHASE_CHART -> Routes.Invoice(
            invoiceType = "PURCHASE",
            dueFilter = type == DashboardWidgetType.PURCHASE_INVOICES || item?.key == "overdue"
        )

        // For example, an item with entityId 42 opens ChequeView(42, "RECEIVE"), while a tap
        // without an item or id opens the ReceivedCheque list.
        DashboardWidgetType.RECEIVED_CHEQUES -> item?.entityId?.let {
            Routes.ChequeView(chequeId = it, direction = "RECEIVE")
        } ?: Routes.ReceivedCheque

        DashboardWidgetType.PAID_CHEQUES -> item?.entityId?.let {
            Routes.ChequeView(chequeId = it, direction = "PAYMENT")
        } ?: Routes.PaidCheque

        DashboardWidgetType.INVENTORY -> item?.entityId?.let {
            Routes.ProductView(productId = it)
        } ?: Routes.InventoryReport

        DashboardWidgetType.BANKING -> item?.entityId?.let {
            Routes.SourceView(sourceId = it, showTransactions = true)
        } ?: Routes.Source

        DashboardWidgetType.DEBTORS_CREDITORS -> item?.entityId?.let {
            Routes.ContactView(contactId = it)
        } ?: Routes.DebtorCreditorReport

        DashboardWidgetType.LAST_DOCUMENTS -> item?.entityId?.let {
            Routes.DocumentView(documentId = it)
        } ?: Routes.Document

        // Account widgets have no fallback, so without an entityId the result is null and the tap
        // does nothing. The project id comes from the widget's settings, while the dates and
        // project name come from the cached entry.
        DashboardWidgetType.ACCOUNT,
        DashboardWidgetType.ACCOUNT_CHART -> item?.entityId?.let { accountId ->
            Routes.AccountTransactions(
                accountId = accountId,
                accountName = item.label,
                startDate = cached?.startDate?.toString(),
                endDate = cached?.endDate?.toString(),
                projectId = widget.settings.projectId,
                projectName = cached?.projectName ?: ""
            )
        }

        // The profit and loss widget ignores the tapped item and always opens the income
        // statement; any unlisted widget type yields null.
        DashboardWidgetType.PROFIT_LOSS -> Routes.IncomeStatement
        else -> null
    }
    // The callback runs only for a non-null route.
    route?.let(onWidgetNavigate)
}
