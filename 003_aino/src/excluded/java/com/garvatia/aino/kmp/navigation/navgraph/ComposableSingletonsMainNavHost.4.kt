/*
 * Holds navigation destination lambdas that each take a NavBackStackEntry, decode its typed route
 * with toRoute, and pass the route's arguments to an operation screen. Dialog destinations take a
 * plain entry and wrap their content in DialogRouteSurface. Window destinations run with an
 * AnimatedContentScope receiver, and most of them wrap the screen in OperationWindowDestination
 * along with the decoded route.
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

// Composable route content for the main navigation host: dialog and window destinations
// for the document, business, salary, project and membership screens.
internal object ComposableSingletonsMainNavHost {

    /**
     * This is a var, so assigning a new lambda changes what businessDialogRoute shows on later
     * compositions.
     */
    private var businessScreenContent: @Composable () -> Unit =
        { OperationBusinessScreen() }

    /**
     * The lambda captures args when this function is called, and it always passes isAppBar = true
     * to the project screen.
     */
    private fun dialogOperationProjectContent(args: Routes.DialogOperationProjectScreen): @Composable () -> Unit = {
        OperationProjectScreen(
            projectId = args.projectId,
            isAppBar = true,
        )
    }

    /**
     * The route is decoded here and then handed to dialogOperationDocumentContent, which builds
     * the dialog's content.
     */
    private val dialogOperationDocumentRoute: @Composable (NavBackStackEntry) -> Unit = {
        val args = it.toRoute<Routes.DialogOperationDocument>()
        DialogRouteSurface(
            content = dialogOperationDocumentContent(args),
        )
    }

    /**
     * This route ignores the entry because the business screen takes no arguments, and it is not
     * wrapped in OperationWindowDestination.
     */
    private val operationBusinessRoute: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        OperationBusinessScreen()
    }

    /**
     * The entry is ignored here, and the dialog content comes from the stored
     * businessScreenContent.
     */
    private val businessDialogRoute: @Composable (NavBackStackEntry) -> Unit = {
        DialogRouteSurface(
            content = businessScreenContent,
        )
    }

    private val operationSalaryRoute: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        OperationWindowDestination(
            route = it.toRoute<Routes.OperationSalary>(),
            content = {
                // The route is decoded again inside the content lambda for each argument.
                OperationSalaryScreen(
                    salaryId = it.toRoute<Routes.OperationSalary>().salaryId,
                    copyFromSalaryId = it.toRoute<Routes.OperationSalary>().copyFromSalaryId,
                )
            },
        )
    }

    /**
     * This decodes DialogOperationSalary, a route type separate from OperationSalary, but it
     * renders the same screen with the same two arguments.
     */
    private val dialogOperationSalaryRoute: @Composable (NavBackStackEntry) -> Unit = {
        DialogRouteSurface(
            content = {
                OperationSalaryScreen(
                    salaryId = it.toRoute<Routes.DialogOperationSalary>().salaryId,
                    copyFromSalaryId = it.toRoute<Routes.DialogOperationSalary>().copyFromSalaryId,
                )
            },
        )
    }

    /**
     * A single decoded args value feeds both the route parameter and the content lambda. isAppBar
     * is not passed, so the screen's default applies.
     */
    private val operationProjectRoute: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        val args = it.toRoute<Routes.OperationProjectScreen>()
        OperationWindowDestination(
            route = args,
            content = {
                OperationProjectScreen(projectId = args.projectId)
            },
        )
    }
    private val operationMembershipRoute: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        val args = it.toRoute<Routes.OperationMembership>()
        OperationWindowDestination(
            route = args,
            content = {
                OperationMembershipScreen(membershipId = args.membershipId)
            },
        )
    }
    /**
     * The route is decoded before dialogOperationProjectContent is called, so each content lambda
     * keeps the projectId from that decode.
     */
    private val dialogOperationProjectRoute: @Composable (NavBackStackEntry) -> Unit = {
        DialogRouteSurface(
            content = dialogOperationProjectContent(it.toRoute<Routes.DialogOperationProjectScreen>()),
        )
    }
}
