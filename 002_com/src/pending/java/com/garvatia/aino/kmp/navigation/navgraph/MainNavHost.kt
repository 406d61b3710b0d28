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

private const val sessionStatusPollIntervalMillis = 60_000L

private const val paymentReturnReferenceCode = "payment-return"

private val enterTransition: EnterTransition =
    slideInVertically(
        initialOffsetY = { it },
        animationSpec = tween(300)
    ) + fadeIn(animationSpec = tween(300))

private val exitTransition: ExitTransition =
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

private suspend fun resolveAndApplyWebBusiness(
    request: WebNavigationRequest,
    userRepository: UserRepository,
    preferencesHelper: PreferencesHelper,
    currencyNames: Map<Currency, String>
): Long? {
    // A request without a business id has nothing to switch to.
    val businessId = request.businessId ?: return null
    val business =
        try {
            userRepository.findBusiness(businessId)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            null
        }
    // Another request may have replaced this one while the lookup suspended. A stale request
    // returns null and rejects nothing.
    if (!WebNavigationCoordinator.isCurrentRequest(request.id)) {
        return null
    }
    // An unknown, unaccepted, expired or restricted business rejects the request instead of only
    // returning null.
    if (
        business == null ||
        business.accept != BusinessInvite.ACCEPTED ||
        business.expire ||
        business.accessRestricted
    ) {
        WebNavigationCoordinator.rejectBusinessRequest(request.id)
        return null
    }
    try {
        // The empty collector only runs the flow to completion, and its values are unused.
        userRepository.logBusinessLogin(
            business.id,
            business.financialYearId
        ).collectLatest {}
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        // A failed login log does not stop the business context from being applied.
    }
    if (!WebNavigationCoordinator.isCurrentRequest(request.id)) {
        return null
    }
    // Runs without cancellation, so the preferences are never left half-applied once the write
    // starts.
    withContext(NonCancellable) {
        applyBusinessContext(
            preferencesHelper,
            business.toBusinessContextSelection(currencyNames[business.currency] ?: "")
        )
    }
    // The request can be superseded during the write. The context stays applied, but no id is
    // returned.
    if (!WebNavigationCoordinator.isCurrentRequest(request.id)) {
        return null
    }
    return business.id
}
