/*
 * Builds the app's top-level navigation on one main controller: sign-in routes, the user graph
 * that opens on the business list, the dashboard graph, and a set of operation routes. MainNavHost
 * takes its dependencies from Koin, starts the session watchers, notification links and web
 * deep-link handler, then provides the main controller and the optional operation window launcher
 * as composition locals before declaring routes. A pending web request goes through
 * resolveAndApplyWebBusiness, which loads the named business, logs the login, stores it as the
 * business context, and checks after each suspending step that the request is still current. The
 * Splash route, through resolveNavigation, and WebBusinessDeepLinkHandler then open the dashboard
 * graph and report the business to WebNavigationCoordinator. Operation routes either go to an
 * external window or run in a nested flow host.
 */
package com.garvatia.aino.kmp.navigation.navgraph

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.garvatia.aino.data.model.BusinessInvite
import com.garvatia.aino.data.model.Currency
import com.garvatia.aino.kmp.data.repository.UserRepository
import com.garvatia.aino.kmp.navigation.WebNavigationCoordinator
import com.garvatia.aino.kmp.navigation.WebNavigationRequest
import com.garvatia.aino.kmp.ui.component.AinoDialogSurface
import com.garvatia.aino.kmp.ui.utils.applyBusinessContext
import com.garvatia.aino.kmp.ui.utils.toBusinessContextSelection
import com.garvatia.aino.platform.PreferencesHelper
import java.util.concurrent.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.withContext
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.NavHostController
import com.garvatia.aino.kmp.LocalBusinessNavController
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.navigation.LocalOperationWindowLauncher
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.navigation.isWebAuthenticationDestination
import com.garvatia.aino.kmp.navigation.toAinoRouteOrNull
import com.garvatia.aino.kmp.notifications.NotificationBusinessLinks
import com.garvatia.aino.utils.TokenManager
import androidx.navigation.NavGraphBuilder
import androidx.navigation.navigation
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import com.garvatia.aino.kmp.ui.screen.other.SplashScreen
import androidx.navigation.toRoute
import com.garvatia.aino.kmp.ui.screen.business.AddBusinessScreen
import com.garvatia.aino.kmp.ui.screen.profile.ProfileScreen
import com.garvatia.aino.kmp.ui.screen.profile.SessionScreen
import com.garvatia.aino.kmp.ui.screen.user.ChangeAccountInformationScreen
import com.garvatia.aino.kmp.ui.screen.user.ChangeMobileNumberScreen
import com.garvatia.aino.kmp.ui.screen.user.ChangePasswordScreen
import com.garvatia.aino.kmp.ui.screen.business.BusinessScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.DashboardScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.setting.AppearanceSettingScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.financial.CloseFinancialYearScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.setting.FinancialSettingScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.setting.NotificationSettingScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.setting.PrintSettingScreen
import com.garvatia.aino.printing.PrinterSettingsScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.setting.SecurityLockSettingScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.setting.SettingScreen
import com.garvatia.aino.kmp.ui.screen.user.PhoneScreen
import com.garvatia.aino.kmp.ui.screen.user.ResetPasswordScreen
import com.garvatia.aino.kmp.ui.screen.user.SignInScreen
import com.garvatia.aino.kmp.ui.screen.user.SignUpScreen
import com.garvatia.aino.kmp.ui.screen.user.VerifyCodeScreen
import androidx.compose.runtime.CompositionLocalProvider
import androidx.navigation.compose.NavHost
import com.garvatia.aino.kmp.ui.utils.currencyNameList
import org.koin.compose.koinInject
import io.ktor.client.HttpClient
import com.garvatia.aino.data.remote.api.UserApiService
import com.garvatia.aino.kmp.navigation.ScreenHelper

private const val sessionStatusPollIntervalMillis = 60_000L

private const val paymentReturnReferenceCode = "payment-return"

/**
 * The entering screen starts one full height below its place, since the offset lambda returns the
 * height it is given. It slides up while fading in, and both run for 300 ms.
 */
internal val enterTransition: EnterTransition =
    slideInVertically(
        initialOffsetY = { it },
        animationSpec = tween(300)
    ) + fadeIn(animationSpec = tween(300))

/**
 * This mirrors enterTransition: the screen slides down by its full height and fades out over the
 * same 300 ms.
 */
internal val exitTransition: ExitTransition =
    slideOutVertically(
        targetOffsetY = { it },
        animationSpec = tween(300)
    ) + fadeOut(animationSpec = tween(300))

@Composable
private fun DialogRouteSurface(
    content: @Composable () -> Unit
) {
    AinoDialogSurface(modifier = Modifier.fillMaxSize()) {
        content()
    }
}

/**
 * Returns the business id once the business is accepted and stored as the current context. Returns
 * null when the request names no business, when the business is rejected, or when a newer request
 * replaced this one during a suspending step. Only the rejection branch tells the coordinator
 * anything.
 */
internal suspend fun resolveAndApplyWebBusiness(
    request: WebNavigationRequest,
    userRepository: UserRepository,
    preferencesHelper: PreferencesHelper,
    currencyNames: Map<Currency, String>
): Long? {
    // A request without a business id needs no context switch, so nothing is rejected.
    val businessId = request.businessId ?: return null
    val business =
        try {
            userRepository.findBusiness(businessId)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            null
        }
    // This is checked before rejecting, so a stale request can't reject on behalf of the request
    // that replaced it.
    if (!WebNavigationCoordinator.isCurrentRequest(request.id)) {
        return null
    }
    // Only an accepted invite that is neither expired nor access-restricted may become the
    // context. For example, an existing business whose invite isn't ACCEPTED is rejected.
    if (
        business == null ||
        business.accept != BusinessInvite.ACCEPTED ||
        business.expire ||
        business.accessRestricted
    ) {
        WebNavigationCoordinator.rejectBusinessRequest(request.id)
        return null
    }
    // collectLatest with an empty body just drains the flow, so the log call finishes before the
    // context is applied.
    try {
        userRepository.logBusinessLogin(
            business.id,
            business.financialYearId
        ).collectLatest {}
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        // A failed login log does not stop the business context from being applied.
    }
    // This is checked again because the logging call may suspend long enough for another request
    // to arrive.
    if (!WebNavigationCoordinator.isCurrentRequest(request.id)) {
        return null
    }
    // NonCancellable lets applyBusinessContext run to the end even if this coroutine is cancelled
    // partway through.
    withContext(NonCancellable) {
        applyBusinessContext(
            preferencesHelper,
            business.toBusinessContextSelection(currencyNames[business.currency] ?: "")
        )
    }
    // A request replaced during the write returns null, so callers neither navigate nor report
    // this business as active.
    if (!WebNavigationCoordinator.isCurrentRequest(request.id)) {
        return null
    }
    return business.id
}

// Switches to the business requested by a pending web deep link once the session is authenticated.
@Composable
private fun WebBusinessDeepLinkHandler(
    mainNavController: NavHostController,
    currentRoute: Routes?,
    tokenManager: TokenManager,
    userRepository: UserRepository,
    preferencesHelper: PreferencesHelper,
    currencyNames: Map<Currency, String>
) {
    // Both values are collected as Compose state, so a new request or a change of active business
    // recomposes and restarts the effect below.
    val pendingRequest by WebNavigationCoordinator.request.collectAsState()
    val activeBusinessId by WebNavigationCoordinator.activeBusinessId.collectAsState()
    // The effect is keyed on the request id rather than the request, plus the active business and
    // route. A change of any of them cancels the running attempt and starts a new one.
    LaunchedEffect(
        pendingRequest?.id,
        activeBusinessId,
        currentRoute,
    ) {
        val request = pendingRequest ?: return@LaunchedEffect
        val requestedBusinessId = request.businessId ?: return@LaunchedEffect
        // Plans that need no business context are ignored here.
        if (!request.plan.requiresBusinessContext) return@LaunchedEffect
        // If the business is already active and the user isn't on the business list, nothing is
        // left to do. On Routes.Business the business is applied again even when the ids match,
        // for example active 7, requested 7. The navigation below is skipped in that case.
        if (activeBusinessId == requestedBusinessId && currentRoute != Routes.Business) {
            return@LaunchedEffect
        }
        // While on a sign-in destination the effect waits. A later route change reruns it after
        // authentication.
        if (currentRoute.isWebAuthenticationDestination()) return@LaunchedEffect
        // Both token checks must pass. Otherwise the effect ends and retries only when one of its
        // keys changes.
        if (!tokenManager.hasTokensAsync()) return@LaunchedEffect
        if (!tokenManager.isAuthenticatedSessionAsync()) return@LaunchedEffect

        val businessId = resolveAndApplyWebBusiness(
            request = request,
            userRepository = userRepository,
            preferencesHelper = preferencesHelper,
            currencyNames = currencyNames
        ) ?: return@LaunchedEffect

        // From the business list no navigation happens here. The coordinator is still told below.
        if (currentRoute != Routes.Business) {
            mainNavController.navigate(Routes.NavGraphDashboard) {
                // From the dashboard or an operation flow, the old dashboard graph is popped
                // inclusively, so a fresh entry is built for the new business. From any other
                // route the user graph is popped instead, so Back doesn't lead into it.
                // launchSingleTop stops a duplicate dashboard entry.
                if (currentRoute == Routes.Dashboard || currentRoute is Routes.OperationFlow) {
                    popUpTo(Routes.NavGraphDashboard) { inclusive = true }
                } else {
                    popUpTo(Routes.NavGraphUser) { inclusive = true }
                }
                launchSingleTop = true
            }
        }
        // This runs after navigation. If it updates activeBusinessId, the rerun it triggers stops
        // at the id check above unless the route is Routes.Business.
        WebNavigationCoordinator.onBusinessContextChanged(businessId)
    }
}

// When an operation window launcher is available, the route is opened there and removed from the main back stack.
@Composable
internal fun OperationWindowDestination(
    route: Routes,
    content: @Composable () -> Unit
) {
    val operationWindowLauncher = LocalOperationWindowLauncher.current
    val mainNavController = LocalMainNavController.current
    // Without a launcher the route is drawn inline, in this host.
    if (operationWindowLauncher == null) {
        content()
        return
    }

    // With a launcher nothing is drawn. The route is handed to the launcher once per key set, and
    // navigateUp removes the entry it was opened from. Recomposition with the same keys doesn't
    // reopen the window.
    LaunchedEffect(operationWindowLauncher, route, mainNavController) {
        operationWindowLauncher(route)
        mainNavController.navigateUp()
    }
}

/**
 * Registers the user nested graph, which opens on the business list. The update flags reach
 * BusinessScreen only.
 */
fun NavGraphBuilder.userGraph(
    isOptionalUpdateAvailable: Boolean = false,
    onOptionalUpdateClick: () -> Unit = {},
) {
    navigation<Routes.NavGraphUser>(startDestination = Routes.Business) {
        businessScreen(
            isOptionalUpdateAvailable = isOptionalUpdateAvailable,
            onOptionalUpdateClick = onOptionalUpdateClick
        )

        composable<Routes.AddBusiness> { AddBusinessScreen() }
        composable<Routes.Profile> { ProfileScreen() }
        composable<Routes.Session> { SessionScreen() }
        composable<Routes.ChangePassword> { ChangePasswordScreen() }
        composable<Routes.ChangeMobileNumber> {
            // Route arguments are decoded from the back stack entry by toRoute, matching the typed
            // route class.
            val args = it.toRoute<Routes.ChangeMobileNumber>()
            ChangeMobileNumberScreen(
                currentCountryCode = args.currentCountryCode,
                currentPhone = args.currentPhone
            )
        }
        composable<Routes.ChangeAccountInformation> {
            val args = it.toRoute<Routes.ChangeAccountInformation>()
            ChangeAccountInformationScreen(firstName = args.firstName, lastName = args.lastName)
        }

        privacyPolicyScreen()

        termsAndConditionsScreen()
    }
}

/**
 * Wraps the dashboard in the NavGraphDashboard nested graph, the graph that resolveNavigation and
 * the deep-link handler navigate to and pop.
 */
fun NavGraphBuilder.dashboardGraph(
    navController: NavHostController,
    onManualLock: () -> Unit = {},
    isPasscodeEnabled: Boolean = false,
) {
    navigation<Routes.NavGraphDashboard>(
        startDestination = Routes.Dashboard
    ) {
        dashboardScreen(
            navController = navController,
            onManualLock = onManualLock,
            isPasscodeEnabled = isPasscodeEnabled
        )
    }
}

fun NavGraphBuilder.businessScreen(
    isOptionalUpdateAvailable: Boolean = false,
    onOptionalUpdateClick: () -> Unit = {}
) {
    composable<Routes.Business> {
        BusinessScreen(
            isOptionalUpdateAvailable = isOptionalUpdateAvailable,
            onOptionalUpdateClick = onOptionalUpdateClick
        )
    }
}

/**
 * Registers the setting routes on whichever graph calls it. FinancialSetting reads
 * LocalBusinessNavController at composition, so it gets whatever controller the hosting
 * composition provides.
 */
fun NavGraphBuilder.settingScreen(
    showBackButton: Boolean
) {
    composable<Routes.Setting> {
        SettingScreen(
            showBackButton = showBackButton
        )
    }

    composable<Routes.NotificationSetting> { NotificationSettingScreen() }
    composable<Routes.FinancialSetting> {
        FinancialSettingScreen(navHostController = LocalBusinessNavController.current)
    }
    composable<Routes.CloseFinancialYear> { CloseFinancialYearScreen() }
    composable<Routes.PrinterSetting> { PrinterSettingsScreen() }
    composable<Routes.PrintSetting> { PrintSettingScreen() }
    composable<Routes.AppearanceSetting> { AppearanceSettingScreen() }
    composable<Routes.SecurityLockSetting> { SecurityLockSettingScreen() }
}

private fun readDeepLinkRequest(request: State<WebNavigationRequest?>): WebNavigationRequest? {
    return request.value
}

private fun readActiveBusinessId(activeBusinessId: State<Long?>): Long? {
    return activeBusinessId.value
}

private fun readCurrentMainEntry(currentMainEntry: State<NavBackStackEntry?>): NavBackStackEntry? {
    return currentMainEntry.value
}

internal fun readWebNavigationRequest(webNavigationRequest: State<WebNavigationRequest?>): WebNavigationRequest? {
    return webNavigationRequest.value
}

internal fun readActiveWebBusinessId(activeWebBusinessId: State<Long?>): Long? {
    return activeWebBusinessId.value
}

private fun readPendingRequest(pendingRequest: State<WebNavigationRequest?>): WebNavigationRequest? {
    return pendingRequest.value
}

@Composable
private fun dialogRouteSurfaceContent(
    content: @Composable () -> Unit
) {
    content()
}

private fun noEnterTransition(scope: AnimatedContentTransitionScope<*>): EnterTransition {
    return EnterTransition.None
}

private fun noExitTransition(scope: AnimatedContentTransitionScope<*>): ExitTransition {
    return ExitTransition.None
}

/**
 * Hosts the main graph, which starts at Splash by default. operationWindowLauncher is null when
 * operations should run inline.
 */
@Composable
fun MainNavHost(
    navHostController: NavHostController,
    startDestination: Routes = Routes.Splash,
    operationWindowLauncher: ((Routes) -> Unit)? = null,
    modifier: Modifier = Modifier,
    isOptionalUpdateAvailable: Boolean = false,
    onOptionalUpdateClick: () -> Unit = {},
    onManualLock: () -> Unit = {},
    isPasscodeEnabled: Boolean = false
) {
    val mainNavController = navHostController
    val userRepository: UserRepository = koinInject()
    val preferencesHelper: PreferencesHelper = koinInject()
    val webNavigationRequest by WebNavigationCoordinator.request.collectAsState()
    // The currency names are read once per composition and shared by the notification links, the
    // deep-link handler and the splash effect.
    val currencyNames = currencyNameList()
    val tokenManager: TokenManager = koinInject()
    val screenHelper: ScreenHelper = koinInject()
    val userApiService: UserApiService = koinInject()
    val httpClient: HttpClient = koinInject()
    // Sign out to Phone on every session invalidation, and check the session once a minute.
    LaunchedEffect(mainNavController) { observeSessionInvalidations(tokenManager, screenHelper, mainNavController) }
    LaunchedEffect(mainNavController) { refreshSessionStatusLoop(tokenManager, userApiService, httpClient, screenHelper, mainNavController) }
    // A notification link (a second start's argument or a tap in the bell's feed) opens its business and year.
    NotificationBusinessLinks(mainNavController, mainNavController.currentBackStackEntryAsState().value?.toAinoRouteOrNull(), currencyNames)
    WebBusinessDeepLinkHandler(
        mainNavController = mainNavController,
        currentRoute = mainNavController.currentBackStackEntryAsState().value?.toAinoRouteOrNull(),
        tokenManager = tokenManager,
        userRepository = userRepository,
        preferencesHelper = preferencesHelper,
        currencyNames = currencyNames
    )

    // The locals are provided around NavHost, so OperationWindowDestination and operationRoute can
    // read the controller and launcher from any destination.
    CompositionLocalProvider(
        LocalMainNavController provides mainNavController,
        LocalOperationWindowLauncher provides operationWindowLauncher,
    ) {
        NavHost(
            navController = mainNavController,
            startDestination = startDestination,
            modifier = modifier,
        ) {
            composable<Routes.Splash> { navBackStackEntry ->
                LaunchedEffect(Unit) {
                    // An unauthenticated start skips resolveNavigation entirely.
                    if (tokenManager.hasTokensAsync() && tokenManager.isAuthenticatedSessionAsync()) {
                        mainNavController.resolveNavigation(
                            userRepository, preferencesHelper, webNavigationRequest, currencyNames
                        )
                    }
                }
                // On desktop the splash route draws nothing and only runs its effect.
                if (!PlatformShare.isDesktop()) {
                    SplashScreen()
                }
            }
            composable<Routes.Phone> { PhoneScreen() }
            composable<Routes.SignIn> {
                val args = it.toRoute<Routes.SignIn>()
                SignInScreen(countryCode = args.countryCode, phone = args.phone)
            }
            composable<Routes.VerifyCode> {
                val args = it.toRoute<Routes.VerifyCode>()
                // Every VerifyCode flag comes from the typed route, so callers choose the
                // after-verification behaviour when they navigate.
                VerifyCodeScreen(
                    countryCode = args.countryCode,
                    phone = args.phone,
                    verificationResendAvailableIn = args.verificationResendAvailableIn,
                    restoreAuthenticatedSessionOnBack = args.restoreAuthenticatedSessionOnBack,
                    navigateToProfileOnAuthenticated = args.navigateToProfileOnAuthenticated,
                    mobileChangeNewCountryCode = args.mobileChangeNewCountryCode,
                    mobileChangeNewPhone = args.mobileChangeNewPhone,
                    navigateToMobileChangeNewNumberOnVerified = args.navigateToMobileChangeNewNumberOnVerified
                )
            }
            composable<Routes.SignUp> { SignUpScreen() }
            composable<Routes.ResetPassword> {
                val args = it.toRoute<Routes.ResetPassword>()
                ResetPasswordScreen(restoreAuthenticatedSessionOnBack = args.restoreAuthenticatedSessionOnBack)
            }

            userGraph(
                isOptionalUpdateAvailable = isOptionalUpdateAvailable,
                onOptionalUpdateClick = onOptionalUpdateClick
            )
            dashboardGraph(
                navController = mainNavController,
                onManualLock = onManualLock,
                isPasscodeEnabled = isPasscodeEnabled
            )
            // Operation routes sit at the top level of the main host, beside the nested graphs
            // rather than inside the dashboard graph.
            operationRoutes()
        }
    }
}

/** The operation routes the dashboard opens on the main controller, each through OperationWindowDestination. */
private fun NavGraphBuilder.operationRoutes() {
    // Each call registers one route type. A route missing from these lines has no destination in
    // the main host.
    operationRoute<Routes.OperationFlow>(); operationRoute<Routes.OperationInvoice>(); operationRoute<Routes.OperationReceive>()
    operationRoute<Routes.OperationPayment>(); operationRoute<Routes.OperationTransfer>(); operationRoute<Routes.OperationDocument>()
    operationRoute<Routes.OperationProduct>(); operationRoute<Routes.OperationContact>(); operationRoute<Routes.OperationSource>()
    operationRoute<Routes.OperationAccount>(); operationRoute<Routes.OperationProjectScreen>(); operationRoute<Routes.OperationMembership>()
    operationRoute<Routes.OperationGroupScreen>(); operationRoute<Routes.OperationBusiness>(); operationRoute<Routes.OperationSalary>()
    operationRoute<Routes.OperationBalanceScreen>(); operationRoute<Routes.DialogOperationInvoice>(); operationRoute<Routes.DialogOperationReceive>()
    operationRoute<Routes.DialogOperationPayment>(); operationRoute<Routes.DialogOperationTransfer>(); operationRoute<Routes.DialogOperationDocument>()
    operationRoute<Routes.DialogOperationBusiness>(); operationRoute<Routes.DialogOperationSalary>(); operationRoute<Routes.DialogOperationAccount>()
    operationRoute<Routes.DialogOperationProduct>(); operationRoute<Routes.DialogOperationContact>(); operationRoute<Routes.DialogOperationSource>()
    operationRoute<Routes.DialogOperationProjectScreen>(); operationRoute<Routes.DialogOperationGroupScreen>()
    operationRoute<Routes.OperationPrinter>(); operationRoute<Routes.DialogOperationPrinter>()
}

// Without an operation window the route runs here in the operation flow; leaving it pops this entry.
// The route's class is taken outside the composable lambda, where a reified type isn't kept.
private inline fun <reified T : Routes> NavGraphBuilder.operationRoute() = T::class.let { routeClass -> composable<T> { entry ->
    val route = entry.toRoute<Routes>(routeClass)
    // The route object decoded from the entry is passed both to the window launcher and to the
    // inline flow.
    OperationWindowDestination(route) {
        // The inline flow gets the main controller as its parent, and
        // closeWhenStartDestinationIsPopped = true.
        OperationFlowNavHost(initialRoute = route, parentNavController = LocalMainNavController.current, closeWhenStartDestinationIsPopped = true)
    }
} }

/**
 * Registers the Dashboard route with the manual lock callback and the passcode flag.
 */
fun NavGraphBuilder.dashboardScreen(
    navController: NavHostController,
    onManualLock: () -> Unit = {},
    isPasscodeEnabled: Boolean = false,
) {
    composable<Routes.Dashboard> {
        DashboardScreen(
            onManualLock = onManualLock,
            isPasscodeEnabled = isPasscodeEnabled
        )
    }
}

/**
 * Applies the business a pending web request names and opens the dashboard graph for it; without
 * a request, or when the business can't be applied, the splash screen decides where to go.
 */
internal suspend fun NavHostController.resolveNavigation(
    userRepository: UserRepository,
    preferencesHelper: PreferencesHelper,
    webNavigationRequest: WebNavigationRequest?,
    currencyNames: Map<Currency, String>
) {
    // With no pending request, or a plan without a business context, this returns without
    // navigating.
    val request = webNavigationRequest ?: return
    if (!request.plan.requiresBusinessContext) return
    val businessId = resolveAndApplyWebBusiness(
        request = request,
        userRepository = userRepository,
        preferencesHelper = preferencesHelper,
        currencyNames = currencyNames
    ) ?: return
    // Splash is popped inclusively, so Back from the dashboard doesn't return to it.
    // launchSingleTop stops a second dashboard graph entry.
    navigate(Routes.NavGraphDashboard) {
        popUpTo(Routes.Splash) { inclusive = true }
        launchSingleTop = true
    }
    // The coordinator is told after navigation, matching the order used by
    // WebBusinessDeepLinkHandler.
    WebNavigationCoordinator.onBusinessContextChanged(businessId)
}
