/*
 * Holds composable content lambdas for operation and dialog routes. Each one decodes its typed
 * route from the NavBackStackEntry with toRoute and renders an operation screen. Lambdas that take
 * an AnimatedContentScope wrap the screen in OperationWindowDestination along with the decoded
 * route. Lambdas that take only the entry wrap it in DialogRouteSurface instead.
 */
package com.garvatia.aino.kmp.navigation.navgraph

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.screen.dashboard.membership.OperationMembershipScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.projects.OperationProjectScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.salary.OperationSalaryScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.setting.OperationBusinessScreen

// Composable destinations for the dialog and operation routes of the main nav host.
internal object ComposableSingletonsMainNavHost {
    /**
     * Stored as a field so `lambda-3` can hand this content to DialogRouteSurface directly. It
     * reads no route arguments.
     */
    private val operationBusinessContent: @Composable () -> Unit =
        { OperationBusinessScreen() }

    /**
     * The decoded DialogOperationDocument args are passed whole to dialogOperationDocumentContent,
     * not split into fields here.
     */
    val `lambda-1`: @Composable (entry: NavBackStackEntry) -> Unit =
        { entry: NavBackStackEntry ->
            val args = entry.toRoute<Routes.DialogOperationDocument>()
            DialogRouteSurface { dialogOperationDocumentContent(args) }
        }

    /**
     * Both scope and entry go unused, so no route arguments reach OperationBusinessScreen.
     */
    val `lambda-2`: @Composable (
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) -> Unit =
        { scope: AnimatedContentScope, entry: NavBackStackEntry -> OperationBusinessScreen() }

    val `lambda-3`: @Composable (entry: NavBackStackEntry) -> Unit =
        { entry: NavBackStackEntry ->
            DialogRouteSurface(operationBusinessContent)
        }

    val `lambda-4`: @Composable (
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) -> Unit =
        { scope: AnimatedContentScope, entry: NavBackStackEntry ->
            OperationWindowDestination(entry.toRoute<Routes.OperationSalary>()) {
                // These ids are decoded from the same entry as the route given to
                // OperationWindowDestination, so the wrapper and the screen see matching values.
                OperationSalaryScreen(
                    salaryId = entry.toRoute<Routes.OperationSalary>().salaryId,
                    copyFromSalaryId = entry.toRoute<Routes.OperationSalary>().copyFromSalaryId
                )
            }
        }

    val `lambda-5`: @Composable (entry: NavBackStackEntry) -> Unit =
        { entry: NavBackStackEntry ->
            DialogRouteSurface {
                // This is the dialog counterpart of `lambda-4`: same screen and fields, but
                // decoded as DialogOperationSalary and shown without OperationWindowDestination.
                OperationSalaryScreen(
                    salaryId = entry.toRoute<Routes.DialogOperationSalary>().salaryId,
                    copyFromSalaryId = entry.toRoute<Routes.DialogOperationSalary>().copyFromSalaryId
                )
            }
        }

    val `lambda-8`: @Composable (
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) -> Unit =
        { scope: AnimatedContentScope, entry: NavBackStackEntry ->
            val args = entry.toRoute<Routes.OperationProjectScreen>()
            OperationWindowDestination(args) {
                // isFullScreen is left at its default here, unlike the dialog form in `lambda-10`.
                OperationProjectScreen(projectId = args.projectId)
            }
        }

    val `lambda-9`: @Composable (
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) -> Unit =
        { scope: AnimatedContentScope, entry: NavBackStackEntry ->
            val args = entry.toRoute<Routes.OperationMembership>()
            OperationWindowDestination(args) {
                // Only membershipId is forwarded to the screen; the wrapper receives the whole
                // decoded route.
                OperationMembershipScreen(membershipId = args.membershipId)
            }
        }

    val `lambda-10`: @Composable (entry: NavBackStackEntry) -> Unit =
        { entry: NavBackStackEntry ->
            val args = entry.toRoute<Routes.DialogOperationProjectScreen>()
            DialogRouteSurface {
                // The dialog route forces full-screen layout inside DialogRouteSurface.
                OperationProjectScreen(
                    projectId = args.projectId,
                    isFullScreen = true
                )
            }
        }
}
