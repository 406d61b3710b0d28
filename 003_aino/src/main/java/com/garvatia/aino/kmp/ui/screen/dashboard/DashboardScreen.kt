/*
 * Root of the dashboard graph. It reads the active business's financial years from the view model
 * and finds the selected year by the id held in BusinessValue. It overlays the stored business
 * name and derives the selected tab from the dashboard nav controller's back stack.
 * DashboardContent draws the rail and a content slot holding the optional business header and the
 * dashboard nav host. Tab clicks pop to the home tab while saving and restoring each tab's stack.
 * The new-entry menu routes through the home tab's own controller while that tab shows, and
 * through the dashboard controller otherwise. Picking a year runs applyFinancialYear in a
 * coroutine, and failures in the year list go through handleErrorResponse.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.duotone.ArrowsClockwise
import com.adamglin.phosphoricons.duotone.GearSix
import com.adamglin.phosphoricons.duotone.Briefcase
import com.adamglin.phosphoricons.duotone.ChartBar
import com.adamglin.phosphoricons.duotone.SquaresFour
import com.adamglin.phosphoricons.regular.Plus
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.BusinessAccessProfileResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.dashboardAccess
import com.garvatia.aino.data.model.FinancialYearItemResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.notifications.NotificationMenuButton
import com.garvatia.aino.kmp.navigation.navgraph.DashboardNavHost
import com.garvatia.aino.kmp.navigation.navgraph.navigateDashboardRoute
import com.garvatia.aino.kmp.ui.component.isGreaterThan
import com.garvatia.aino.kmp.ui.model.ScreenOrientation
import com.garvatia.aino.kmp.ui.model.WindowType
import com.garvatia.aino.kmp.ui.screen.dashboard.tabs.HomeBusinessHeader
import com.garvatia.aino.kmp.ui.screen.dashboard.widgets.dashboardShortcuts
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.kmp.ui.utils.currencyNameList
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.DashboardViewModel
import com.garvatia.aino.platform.PreferencesHelper
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * The tabs of the dashboard graph, in the order the rail shows them.
 */
private enum class DashboardTab(val route: Routes, val titleResource: TextKey, val icon: ImageVector) {
    /**
     * The entries' order is the rail's order, and the selected tab is found by the first entry
     * whose route matches.
     */
    HOME(Routes.HomeTab, TextKey.dashboard, PhosphorIcons.Duotone.SquaresFour),
    BROWSE(Routes.BrowseTab, TextKey.reports, PhosphorIcons.Duotone.ChartBar),
    BUSINESS(Routes.BusinessTab, TextKey.business, PhosphorIcons.Duotone.Briefcase),
}

/**
 * The root of the dashboard graph: the active business's financial years and menu summary, the
 * tab rail, and the dashboard nav host with its home, browse and business tabs.
 */
@Composable
fun DashboardScreen(
    onManualLock: () -> Unit = {},
    isPasscodeEnabled: Boolean = false,
    viewModel: DashboardViewModel = koinViewModel(),
    businessValue: BusinessValue = koinInject(),
    preferencesHelper: PreferencesHelper = koinInject(),
    mainNavController: NavHostController = LocalMainNavController.current,
) {
    // Remembered so the tab back stacks survive recomposition.
    val dashboardNavController = rememberNavController()
    // Set by the nav host through onHomeNavControllerChanged and null until it reports one.
    var homeNavController by remember { mutableStateOf<NavHostController?>(null) }
    val financialYearListData by viewModel.financialYearListData
    // Empty unless the year list is a Success, so the nav host gets an empty list while loading or
    // after an error.
    val financialYears = (financialYearListData as? State.Success)?.data?.financialYearList.orEmpty()
    // Null when the stored year id is not in the list, including while the list is not loaded.
    val selectedFinancialYear = financialYears.firstOrNull { it.id == businessValue.financialYearId }
    val currencyNames = currencyNameList()
    // Tied to this screen's composition, so a year switch still running is cancelled if the screen
    // leaves.
    val coroutineScope = rememberCoroutineScope()
    // The stored name, so a rename in the business profile shows on return and a year switch keeps it.
    val businessValue = businessValue.copy(
        businessName = preferencesHelper.getString("business_name", businessValue.businessName).collectAsState(businessValue.businessName).value
    )
    // Observed as state, so each navigation recomposes and recomputes the selected tab.
    val backStackEntry by dashboardNavController.currentBackStackEntryAsState()
    // Matches by route class, so arguments do not matter; on the settings hub or any non-tab
    // destination the result is null and no tab shows selected.
    val selectedTab = DashboardTab.entries.firstOrNull { tab ->
        backStackEntry?.destination?.hasRoute(tab.route::class) == true
    }
    // The home tab's controller only while that tab shows (it is kept after the tab leaves);
    // elsewhere the dashboard graph, which holds the new-entry menu's subscription, backups and about.
    val tabNavController = homeNavController.takeIf { selectedTab == DashboardTab.HOME } ?: dashboardNavController

    // Loaded again whenever another business or year becomes the active one, and on each return to
    // a tab, so a year renamed in the settings shows its new title.
    LaunchedEffect(businessValue.businessId, businessValue.financialYearId, selectedTab) {
        // The effect's keys use the name-overlaid copy, but only the ids and the tab trigger a
        // reload.
        loadDashboardData(viewModel, businessValue)
    }
    // A failed year list is handled as every screen handles its errors: a business or year the
    // user can't open (as on a start with no business chosen) leads back to the business list.
    val screenHelper: ScreenHelper = koinInject()
    // The error text is resolved during composition so the effect below can pass it as a plain
    // string.
    val snackBar = LocalSnackBarHostState.current
    val financialYearError = ((financialYearListData as? State.Error)?.error as? ErrorThrowable)?.errorResponse
    val financialYearErrorText = financialYearError?.errorMessage().orEmpty()
    // Runs on every new year-list state, with a null error response when the state is not an
    // error.
    LaunchedEffect(financialYearListData) {
        financialYearError.handleErrorResponse(screenHelper, mainNavController, snackBar, financialYearErrorText)
    }

    // The title shown in the rail is the stored business name.
    DashboardContent(
        title = businessValue.businessName,
        selectedTab = selectedTab,
        onTabClick = { tab ->
            dashboardNavController.navigate(tab.route) {
                // Pops everything above the home tab and saves that stack, e.g. a report opened in
                // the browse tab is kept when moving to the business tab.
                popUpTo(Routes.HomeTab) { saveState = true }
                // A second tap on the current tab does not stack another copy of it.
                launchSingleTop = true
                // Brings back the saved stack of the chosen tab, so returning to browse shows the
                // report again.
                restoreState = true
            }
        },
        // The settings hub replaces what stands above the home tab, as a tab does, so that no tab's
        // saved back stack keeps it (a tab picked later would restore it in place of the tab).
        onSettingsClick = {
            dashboardNavController.navigate(Routes.Setting) {
                // No restoreState here, so the settings hub always opens at its root.
                popUpTo(Routes.HomeTab) { saveState = true }
                launchSingleTop = true
            }
        },
        onRefreshClick = {
            GlobalResumePulse.emit()
            loadDashboardData(viewModel, businessValue)
        },
    ) {
        // The home tab shows the business header itself only in portrait or a low landscape window;
        // otherwise it stands here above the tabs, so the business list (its image), the lock and
        // the new-entry menu stay reachable.
        val windowSize = LocalWindowSize.current
        // The header is shown here only in landscape with a height above WindowType.MD; in every
        // other case the home tab draws it itself.
        if (windowSize.screenOrientation == ScreenOrientation.LANDSCAPE && windowSize.height.isGreaterThan(WindowType.MD)) {
            // The image click removes the whole dashboard graph, so back from the business list
            // does not return to it.
            HomeBusinessHeader(
                businessImageUrl = "",
                businessName = businessValue.businessName,
                isPasscodeEnabled = isPasscodeEnabled,
                onBusinessImageClick = {
                    mainNavController.navigate(Routes.Business) { popUpTo(Routes.NavGraphDashboard) { inclusive = true } }
                },
                onLockClick = onManualLock,
                onNotificationClick = {},
                dashboardMenu = {
                    NewEntryMenu(businessValue.businessId, businessValue.accessProfile) { route ->
                        navigateDashboardRoute(route, tabNavController, mainNavController)
                    }
                },
                notificationMenu = {
                    NotificationMenuButton(onOpenSetting = {
                        navigateDashboardRoute(Routes.NotificationSetting, tabNavController, mainNavController)
                    })
                },
            )
        }
        // The nav host receives the same selected year and list as the rest of the screen, so a
        // year switch shows in every tab.
        DashboardNavHost(
            dashboardNavController = dashboardNavController,
            businessName = businessValue.businessName,
            selectedFinancialYear = selectedFinancialYear,
            financialYears = financialYears,
            onFinancialYearSelected = { item: FinancialYearItemResponse ->
                coroutineScope.launch {
                    // Launched rather than called because applying a year is a suspending step;
                    // currencyNames is resolved once during composition and passed in.
                    applyFinancialYear(preferencesHelper, businessValue, item, currencyNames, mainNavController)
                }
            },
            onHomeNavControllerChanged = { homeNavController = it },
            onManualLock = onManualLock,
            isPasscodeEnabled = isPasscodeEnabled,
            dashboardMenu = {
                NewEntryMenu(businessValue.businessId, businessValue.accessProfile) { route ->
                    navigateDashboardRoute(
                        route = route,
                        homeNavController = tabNavController,
                        mainNavController = mainNavController,
                    )
                }
            },
        )
    }
}

/**
 * The new-entry button of the home header: it lists the dashboard shortcuts that create something
 * and that the member's permissions allow,
 * then the business's subscription and backups and the about screen, which the home graph holds
 * and nothing else opens.
 */
@Composable
private fun NewEntryMenu(businessId: Long, accessProfile: BusinessAccessProfileResponse, onNavigate: (Routes) -> Unit) {
    // Plain remembered state, so the menu closes again after any item is picked or on an outside
    // tap.
    var expanded by remember { mutableStateOf(false) }
    Box {
        TextButton(onClick = { expanded = true }) {
            Icon(
                imageVector = PhosphorIcons.Regular.Plus,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = MaterialTheme.colorScheme.onSurface,
            )
            Spacer(Modifier.width(10.dp))
            Text(
                text = stringResource(TextKey.new_entry),
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 14.sp,
            )
        }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Recomputed from the member's permissions each time the menu's content composes.
            val allowed = dashboardAccess(accessProfile::hasPermission).allowedShortcutIds
            // Only shortcuts whose id starts with the new- prefix and that the permissions allow
            // are listed, in the order dashboardShortcuts holds them.
            dashboardShortcuts.filter { it.id.startsWith("new-") && it.id in allowed }.forEach { shortcut ->
                DropdownMenuItem(
                    text = { Text(text = shortcut.title, fontSize = 14.sp) },
                    onClick = {
                        expanded = false
                        onNavigate(shortcut.route)
                    },
                )
            }
            // The divider separates the permission-filtered entries from the fixed ones below.
            HorizontalDivider()
            // These three entries are listed whatever the permissions are.
            listOf(
                TextKey.subscription to Routes.Subscription(businessId, ""),
                TextKey.backup to Routes.Backup(businessId),
                TextKey.about_aino to Routes.AboutAino,
            ).forEach { (title, route) ->
                DropdownMenuItem(
                    text = { Text(text = stringResource(title), fontSize = 14.sp) },
                    onClick = {
                        expanded = false
                        onNavigate(route)
                    },
                )
            }
        }
    }
}

/**
 * Every parameter has a default so the preview can call it with a title alone.
 */
@Composable
private fun DashboardContent(
    title: String,
    selectedTab: DashboardTab? = DashboardTab.HOME,
    onTabClick: (DashboardTab) -> Unit = {},
    onSettingsClick: () -> Unit = {},
    onRefreshClick: () -> Unit = {},
    content: @Composable () -> Unit = {},
) {
    // Remembered across recompositions so a refresh spin continues smoothly; rotateOnce drives it.
    val rotation = remember { Animatable(0f) }
    val coroutineScope = rememberCoroutineScope()
    Row(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        // The header shows the title at a fixed 80 dp width, cut to two lines with an ellipsis.
        NavigationRail(
            modifier = Modifier.fillMaxHeight(),
            containerColor = MaterialTheme.colorScheme.surface,
            header = {
                Text(
                    modifier = Modifier
                        .width(80.dp)
                        .padding(horizontal = 6.dp, vertical = 10.dp),
                    text = title,
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleSmall,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            },
        ) {
            // A null selected tab leaves every tab item unselected.
            DashboardTab.entries.forEach { tab ->
                NavigationRailItem(
                    selected = tab == selectedTab,
                    onClick = { onTabClick(tab) },
                    icon = { Icon(imageVector = tab.icon, contentDescription = null) },
                    label = { Text(text = stringResource(tab.titleResource), fontSize = 12.sp) },
                )
            }
            // The weighted spacer pushes the settings and refresh items to the bottom of the rail.
            Spacer(Modifier.weight(1f))
            // The settings hub (appearance, security lock, printers and the business settings).
            NavigationRailItem(
                selected = false,
                onClick = onSettingsClick,
                icon = { Icon(imageVector = PhosphorIcons.Duotone.GearSix, contentDescription = null) },
                label = { Text(text = stringResource(TextKey.settings), fontSize = 12.sp) },
            )
            // The spin runs in its own coroutine while onRefreshClick runs at once, so the reload
            // does not wait for the animation.
            NavigationRailItem(
                selected = false,
                onClick = {
                    coroutineScope.launch { rotateOnce(rotation) }
                    onRefreshClick()
                },
                icon = {
                    Icon(
                        modifier = Modifier.rotate(rotation.value),
                        imageVector = PhosphorIcons.Duotone.ArrowsClockwise,
                        contentDescription = null,
                    )
                },
            )
        }
        // Takes the width the rail leaves, so the header and nav host fill the rest of the row.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            content()
        }
    }
}

@Preview
@Composable
private fun Preview() {
    // The preview uses the defaults: the home tab selected, no-op callbacks and an empty content
    // slot.
    AinoTheme {
        DashboardContent(title = stringResource(TextKey.aino_accounting))
    }
}
