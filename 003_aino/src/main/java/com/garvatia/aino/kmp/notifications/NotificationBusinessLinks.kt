/*
 * Opens the business and financial year named by a pending notification link, once the user is
 * signed in and not on a web authentication screen. The composable reads the pending link from
 * NotificationLinks and reruns its effect whenever the link or the current route changes. If the
 * stored business and year already match the link, it only brings the dashboard forward. Otherwise
 * it loads and checks the business and year, stores the new context in preferences, and resets
 * navigation to the dashboard graph. A link is consumed once it is handled or fails, while links
 * waiting on sign-in stay pending.
 */
package com.garvatia.aino.kmp.notifications

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.NavHostController
import com.garvatia.aino.data.model.BusinessInvite
import com.garvatia.aino.data.model.Currency
import com.garvatia.aino.data.model.State
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.data.repository.UserRepository
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.navigation.isWebAuthenticationDestination
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.utils.applyBusinessContext
import com.garvatia.aino.kmp.ui.utils.toBusinessContextSelection
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.utils.TokenManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.first
import org.koin.compose.koinInject

@Composable
fun NotificationBusinessLinks(
    nav: NavHostController,
    current: Routes?,
    currencyNames: Map<Currency, String>,
    repository: UserRepository = koinInject(),
    preferences: PreferencesHelper = koinInject(),
    tokens: TokenManager = koinInject(),
    coordinator: NotificationCoordinator = koinInject(),
) {
    val link by NotificationLinks.pending.collectAsState()
    val snackbar: StackedSnakbarHostState = LocalSnackBarHostState.current
    val openFailed = stringResource(TextKey.notification_open_failed)

    // Runs once when the composable enters composition and copies the platform permission into the
    // coordinator's state.
    LaunchedEffect(Unit) { coordinator.permission.value = NotificationPlatform.permission() }

    // Because the effect is keyed on the route too, a link that arrives during authentication is
    // tried again after the route changes.
    LaunchedEffect(link, current) {
        val pending = link ?: return@LaunchedEffect
        if (current.isWebAuthenticationDestination()) return@LaunchedEffect
        // These early returns leave the link pending so it can be retried later.
        if (!tokens.hasTokensAsync() || !tokens.isAuthenticatedSessionAsync()) return@LaunchedEffect
        val businessId = preferences.getBlockingLong("business_id")
        val yearId = preferences.getBlockingLong("financial_year_id")
        // Already in the linked business and year: only bring the dashboard forward.
        if (businessId == pending.businessId && yearId == pending.financialYearId && current != Routes.Business) {
            // On the Business route the full path below runs even when the ids match. Here popUpTo
            // keeps an existing Dashboard entry and drops the screens above it.
            if (current != Routes.Dashboard) {
                nav.navigate(Routes.Dashboard) {
                    popUpTo(Routes.Dashboard) { inclusive = false }
                    launchSingleTop = true
                }
            }
            // A handled link is dropped, so it does not pull the user back once they leave for another business.
            NotificationLinks.consume(pending)
            return@LaunchedEffect
        }
        try {
            val business = repository.findBusiness(pending.businessId)
            // A failed check throws IllegalStateException into the generic catch, which consumes
            // the link and shows the error snackbar.
            check(business != null && business.accept == BusinessInvite.ACCEPTED && !business.expire && !business.accessRestricted)
            // Suspends until the list settles. An error state leaves year null, so the next check
            // fails.
            val response = repository.getFinancialYearList(business.id).first { it !is State.Loading && it !is State.Empty }
            val year = (response as? State.Success)?.data?.financialYearList?.firstOrNull { it.id == pending.financialYearId }
            check(year != null)
            // A year other than the business's current one needs the previous-years permission.
            check(year.id == business.financialYearId || business.accessProfile.hasPermission("settings.previous_years"))
            check(business.accessProfile.hasPermission(pending.kind.permission))
            // The base selection comes from the business, then the year fields overwrite it, so
            // the linked year replaces the business default.
            val selection = business.toBusinessContextSelection(
                currencyNames[year.currency].orEmpty(),
            ).copy(
                financialYearId = year.id,
                financialYearTitle = year.title,
                currency = year.currency,
                currencyDecimals = year.currency.decimalPlace,
                calendarType = year.calendarType,
                tax = year.tax,
                financialYearStartDate = year.startDate?.date,
                financialYearEndDate = year.endDate?.date,
                financialYearIsClosed = year.isClosed,
                financialYearIsFirst = year.isFirstFinancialYear,
            )
            // The context is stored before navigating, and the link is consumed only after both
            // steps succeed.
            applyBusinessContext(preferences, selection)
            nav.navigate(Routes.NavGraphDashboard) {
                // Pops to the graph root and keeps the root itself.
                popUpTo(nav.graph.id) { inclusive = false }
                launchSingleTop = true
            }
            NotificationLinks.consume(pending)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Consumed before the snackbar shows, so a failing link is not retried on the next
            // route change.
            NotificationLinks.consume(pending)
            snackbar.showErrorSnackbar(openFailed)
        }
    }
}
