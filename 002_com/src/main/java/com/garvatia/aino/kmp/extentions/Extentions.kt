/*
 * Turns data-layer State values and paging load states into UI side effects: an error snackbar,
 * sign-out on an invalid user or session, or navigation to the business route. Result and
 * HandlePagingError each work out an ErrorResponse and its message, then pass them to
 * handleErrorResponse inside an effect keyed on the current state. The lifecycle helpers attach
 * callbacks to resume, pause or any lifecycle event. navigateToSingleTop navigates with single-top
 * launch and saves and restores back-stack state.
 */
package com.garvatia.aino.kmp.extentions

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.getError
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.errorMessage
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

@Composable
inline fun <T> State<T>.Result(
    screenHelper: ScreenHelper = koinInject(),
    mainNavController: NavHostController = LocalRootNavController.current,
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    crossinline result: (State<T>) -> Unit,
) {
    // An Error whose throwable is not an ErrorThrowable still gets an UnKnown response, so it is
    // reported. Non-error states give null.
    val errorResponse = if (this is State.Error) (this.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(
        StatusResponse.UnKnown
    )
    else null
    val errorText = errorResponse?.errorMessage() ?: ""
    // Keyed on the state object and its message, so the block runs again only when one of them
    // changes, not on every recomposition.
    DisposableEffect(this, errorText) {
        when (val state = this@Result) {

            is State.Empty -> result(state)

            is State.Loading -> result(state)

            is State.Success -> {
                // The mutable done flag lives on the state itself, so a Success or Error is
                // delivered at most once, even when the effect runs again. Empty and Loading are
                // forwarded on every run.
                if (!state.done) {
                    result(state)
                    state.done = true
                }
            }

            is State.Error -> {
                if (!state.done) {
                    // errorResponse is non-null here because the same Error check produced it.
                    // Handling is requested before the callback runs.
                    errorResponse.handleErrorResponse(
                        screenHelper,
                        mainNavController,
                        mySnackBar,
                        errorText,
                    )
                    result(state)
                    state.done = true
                }
            }
        }
        onDispose { }
    }
}

@Composable
fun <T : Any> LazyPagingItems<T>.HandlePagingError(
    screenHelper: ScreenHelper = koinInject(),
    mainNavController: NavHostController = LocalRootNavController.current,
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current
) {
    // When a refresh fails and there are no items, the snackbar is turned off below. Sign-out and
    // navigation still apply.
    val isRefreshErrorWithEmptyList = loadState.refresh is LoadState.Error && itemCount == 0
    // Only one error is handled, in priority order: refresh, then append, then prepend.
    val errorState = when {
        loadState.refresh is LoadState.Error -> loadState.refresh
        loadState.append is LoadState.Error -> loadState.append
        loadState.prepend is LoadState.Error -> loadState.prepend
        else -> null
    }
    val error = errorState?.getError()

    val errorText = error?.errorMessage() ?: ""
    // A change in any load state or in itemCount runs the block again, which handles an error that
    // is still present once more.
    LaunchedEffect(
        loadState.refresh,
        loadState.append,
        loadState.prepend,
        itemCount,
        errorText,
    ) {
        // When no load state is an Error, error is null and handleErrorResponse returns at once.
        error.handleErrorResponse(
            screenHelper = screenHelper,
            mainNavController = mainNavController,
            mySnackBar = mySnackBar,
            message = errorText,
            showSnackbar = !isRefreshErrorWithEmptyList,
        )
    }
}

@Composable
fun <T : Any> HandlePagingError(items: LazyPagingItems<T>) = items.HandlePagingError()

fun ErrorResponse?.handleErrorResponse(
    screenHelper: ScreenHelper,
    mainNavController: NavHostController,
    mySnackBar: StackedSnakbarHostState,
    message: String,
    showSnackbar: Boolean = true,
) {
    // A null receiver does nothing: no snackbar and no navigation.
    val errorResponse = this ?: return
    if (showSnackbar) {
        mySnackBar.showErrorSnackbar(
            title = message,
            duration = StackedSnackbarDuration.Long,
        )
    }
    // The sign-out check and the business-route check are independent. A status in neither group
    // only shows the snackbar.
    if (errorResponse.status == StatusResponse.InvalidUser || errorResponse.status == StatusResponse.InvalidSession) {
        screenHelper.signOut(mainNavController)
    }

    if (errorResponse.status in arrayOf(
            StatusResponse.SubscriptionExpired,
            StatusResponse.BusinessAccessTimeRestricted,
            StatusResponse.InvalidFinancialYear,
            StatusResponse.InvalidBusiness,
        )
    ) {
        // Popping up to and including the dashboard graph removes it from the back stack, so back
        // does not return there.
        mainNavController.navigate(Routes.Business) {
            popUpTo(Routes.NavGraphDashboard) { inclusive = true }
        }
    }
}

@Composable
fun OnResume(onResume: suspend () -> Unit) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // rememberUpdatedState lets the long-running effect call the latest lambda without restarting.
    val currentOnResume by rememberUpdatedState(onResume)
    LaunchedEffect(lifecycleOwner) {
        // The block starts each time the lifecycle reaches RESUMED and is cancelled when it drops
        // below. So onResume runs on every resume, and a call still running is cancelled on pause.
        lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            currentOnResume()
        }
    }
}

@Composable
fun OnPause(onPause: suspend () -> Unit) {
    val coroutineScope = rememberCoroutineScope()
    OnLifecycleEvent { owner, event ->
        if (event == Lifecycle.Event.ON_PAUSE) {
            // The observer callback cannot suspend, so onPause is launched in the composition's
            // scope. That scope is cancelled when the composable leaves.
            coroutineScope.launch { onPause() }
        }
    }
}

@Composable
fun OnLifecycleEvent(onEvent: (owner: LifecycleOwner, event: Lifecycle.Event) -> Unit) {
    val eventHandler = rememberUpdatedState(onEvent)
    val lifecycleOwner = rememberUpdatedState(LocalLifecycleOwner.current)

    // Keyed on the owner, so the observer is moved when the owner changes and is removed on
    // dispose.
    DisposableEffect(lifecycleOwner.value) {
        val lifecycle = lifecycleOwner.value.lifecycle
        val observer = LifecycleEventObserver { owner, event ->
            eventHandler.value(owner, event)
        }

        lifecycle.addObserver(observer)
        onDispose {
            lifecycle.removeObserver(observer)
        }
    }
}

fun NavController.navigateToSingleTop(route: String) {
    navigate(route) {
        // saveState together with restoreState keeps each top-level route's back stack when
        // switching between routes.
        popUpTo(graph.findStartDestination().route ?: "") {
            saveState = true
        }
        launchSingleTop = true
        restoreState = true
    }
}
