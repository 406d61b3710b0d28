/*
 * Drives the open business's dashboard through its view models, as its screens would, and checks
 * the results against the program's store, its preferences or the rendered dialogs. Loads and
 * saves finish on other threads, so each test polls with until or awaitSuccess rather than reading
 * results at once. Board edits run inside onSwing, and each board comes from board(), which closes
 * the one opened before it. savedTypes reads back what the store keeps for the open year, so a
 * test can tell when an edit has been saved.
 */
package com.garvatia.aino.jobs

import com.garvatia.aino.Program
import com.garvatia.aino.awaitSuccess
import com.garvatia.aino.onSwing
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.DashboardLayout
import com.garvatia.aino.data.model.DashboardWidget
import com.garvatia.aino.data.model.DashboardWidgetType
import com.garvatia.aino.data.model.OnboardingTourAction
import com.garvatia.aino.data.model.OnboardingTourStatus
import com.garvatia.aino.data.model.ProjectOperationRequest
import com.garvatia.aino.data.model.defaultDashboardWidgetSettings
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.ui.viewmodel.DashboardViewModel
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.screen.dashboard.widgets.WidgetSettingsDialog
import com.garvatia.aino.kmp.ui.utils.getString
import com.garvatia.aino.kmp.ui.viewmodel.DashboardWidgetsViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ProjectViewModel
import com.garvatia.aino.kmp.ui.viewmodel.SourceViewModel
import com.garvatia.aino.data.model.SourceOperationRequest
import com.garvatia.aino.stub.server.jsonOf
import com.garvatia.aino.stub.server.shaped
import androidx.compose.ui.state.ToggleableState
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.stub.server.dashboardLayout
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import io.github.kormium.decimal.Decimal
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlin.test.assertNotNull
import kotlin.test.fail
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json

/** The dashboard of the business the harness opened: its summary, and the widget board as the board screen edits it. */
class DashboardJobTest {
    /**
     * Polls the check every 20 ms and fails the test once 20 seconds pass without it holding.
     */
    private fun until(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!check()) if (System.currentTimeMillis() > end) fail("not reached in time") else Thread.sleep(20)
    }

    /** The board as its screen opens it; the board opened before is closed first, as leaving its screen clears it, so that it sends no layout of its own into this test. Its edits and loads are made on the Swing thread, where its screen makes them and its fetches and saves apply their answers. */
    private fun board(): DashboardWidgetsViewModel {
        // The previous board is held in the companion object, so it is shared by every instance of
        // the class and can be closed by whichever test runs next.
        opened?.viewModelScope?.cancel()
        // Callers edit the board only after ready turns true, so they don't edit it before it has
        // opened.
        return Program.get<DashboardWidgetsViewModel>().also { vm -> opened = vm; until { vm.ready } }
    }

    companion object {
        private var opened: DashboardWidgetsViewModel? = null
    }

    /**
     * Runs under the store's lock and returns the widget types of the saved layout for the open
     * business's current financial year, in their saved order. It returns an empty list when that
     * year has no layout.
     */
    private fun savedTypes() = Program.store.locked {
        val year = Program.get<BusinessValue>().financialYearId
        businesses.single { it.id == Program.business }.years.single { it.id == year }.dashboardLayout?.widgets.orEmpty().map { it.type }
    }

    @Test
    fun homeSummariesLoadForTheOpenBusinessAndTheTourStartedThereIsKept() {
        // Read only for its effect before any view model is fetched. The value is not used.
        Program.business
        val dashboard = Program.get<DashboardViewModel>()
        // Each load shows its Success just before it keeps the data in its cache: the test waits for the cache.
        awaitSuccess({ dashboard.homeDashboardData.value }) { dashboard.loadHomeDashboardData() }
        // Waiting for the Success alone could read the cache before it is filled.
        until { dashboard.cachedHomeDashboardData.value != null }
        val summary = awaitSuccess({ dashboard.dashboardMenuSummaryData.value }) { dashboard.loadDashboardMenuSummary(Program.business) }!!
        assertNotNull(summary.activeSubscription)
        until { dashboard.cachedDashboardMenuSummaryData.value != null }
        // The cache must hold exactly the summary the load returned.
        assertEquals(summary, dashboard.cachedDashboardMenuSummaryData.value)
        awaitSuccess({ dashboard.onboardingTourData.value }) { dashboard.loadOnboardingTour() }
        awaitSuccess({ dashboard.onboardingTourData.value }) { dashboard.updateOnboardingTour(OnboardingTourAction.START) }
        // The status is read through a view model fetched again, so it must come back STARTED from
        // the load itself after the START action.
        val reopened = Program.get<DashboardViewModel>()
        assertEquals(OnboardingTourStatus.STARTED, awaitSuccess({ reopened.onboardingTourData.value }) { reopened.loadOnboardingTour() }!!.status)
    }

    @Test
    fun widgetAddedOnTheBoardIsSavedAndShowsItsDataOnTheNextOpening() {
        Program.business
        board().let { onSwing { it.add(DashboardWidgetType.INCOMES) } }
        // The save is sent after the edit returns, so the test waits until the store lists the new
        // type.
        until { DashboardWidgetType.INCOMES in savedTypes() }
        val reopened = board()
        // The new board takes its layout from the save, which must hold exactly one INCOMES
        // widget.
        val widget = reopened.layout.widgets.single { it.type == DashboardWidgetType.INCOMES }
        onSwing { reopened.load(widget) }
        until { reopened.states[widget.id] is State.Success && widget.id in reopened.cached }
        val year = Program.store.locked { businesses.single { it.id == Program.business }.years.single { it.id == Program.get<BusinessValue>().financialYearId } }
        // The widget's figures start on the open financial year's start date.
        assertEquals(year.startDate?.date, reopened.cached[widget.id]?.startDate)
        // With INCOMES already on the board, the board offers no second widget of that type.
        assertFalse(reopened.canAdd(DashboardWidgetType.INCOMES))
    }

    @Test
    fun widgetsShowTheFiguresOfTheYearsInvoicesForTheirPeriod() {
        Program.business
        val sale = Books.sale
        val vm = board()
        val types = listOf(DashboardWidgetType.SALE_INVOICES, DashboardWidgetType.SALE_CHART, DashboardWidgetType.PROFIT_LOSS)
        val widgets = onSwing {
            types.forEach(vm::add)
            types.map { type -> vm.layout.widgets.single { it.type == type } }.onEach { vm.load(it, true) }
        }
        // A load shows its Success on the board's thread just before it keeps the figures: the test waits for both.
        until { widgets.all { vm.states[it.id] is State.Success && it.id in vm.cached } }
        // The three responses come back in the order of types: invoices, chart, profit and loss.
        val (invoices, chart, profit) = widgets.map { vm.cached.getValue(it.id) }
        // Amounts are checked with compareTo returning 0 rather than with equals. The invoices
        // widget must list the entity sale at 150.
        assertEquals(0, invoices.items.single { it.entityId == sale }.value.compareTo(Decimal("150")))
        // The invoice list's total must equal the sum of the chart's interval values.
        assertEquals(0, invoices.total.compareTo(chart.items.fold(Decimal.ZERO) { sum, it -> sum + it.value }))
        // The profit and loss rows are taken in order. The fifth row must be the sum of the first
        // four, and the first row must match the saleAmount of the profitLoss figure.
        val (sales, purchases, incomes, expenses, net) = profit.items.map { it.value }
        assertEquals(0, (sales + purchases + incomes + expenses).compareTo(net))
        assertEquals(0, sales.compareTo(profit.profitLoss!!.saleAmount))
    }

    @Test
    fun boardEditsKeepOneWidgetATypeLeaveOutUnavailableTypesAndMoveInOrder() {
        Program.business
        val vm = board()
        // EXPENSES is offered twice and SALES_BY_SELLER once. The board keeps one EXPENSES widget
        // and leaves SALES_BY_SELLER out.
        onSwing { listOf(DashboardWidgetType.EXPENSES, DashboardWidgetType.BANKING, DashboardWidgetType.INVENTORY, DashboardWidgetType.EXPENSES, DashboardWidgetType.SALES_BY_SELLER).forEach(vm::add) }
        // Maps each type to its widget's id. This relies on the board holding at most one widget
        // of each type.
        val ids = vm.layout.widgets.associate { it.type to it.id }
        assertFalse(DashboardWidgetType.SALES_BY_SELLER in ids)
        assertEquals(1, vm.layout.widgets.count { it.type == DashboardWidgetType.EXPENSES })
        onSwing {
            // Moves EXPENSES to INVENTORY's place, then removes BANKING. For a board in the order
            // EXPENSES, BANKING, INVENTORY, what remains must read INVENTORY, EXPENSES.
            vm.move(ids.getValue(DashboardWidgetType.EXPENSES), ids.getValue(DashboardWidgetType.INVENTORY))
            vm.remove(ids.getValue(DashboardWidgetType.BANKING))
        }
        val order = listOf(DashboardWidgetType.INVENTORY, DashboardWidgetType.EXPENSES)
        // Only these types are compared, in their saved order, so any other widgets in the saved
        // layout don't matter.
        until { savedTypes().filter { it in order } == order && DashboardWidgetType.BANKING !in savedTypes() }
    }

    @Test
    fun anUnsavedLayoutKeptByTheOlderVersionIsTakenUpAndSentOnTheNextOpening() = runBlocking {
        Program.business
        val business = Program.get<BusinessValue>()
        // Suffix shared by the layout entries of this business, year and membership. It is used
        // for the dashboard-v2 and dashboard-v1 keys and for the v1 pending flag.
        val key = "-${business.businessId}-${business.financialYearId}-${business.accessProfile.membershipId}"
        val preferences = Program.get<PreferencesHelper>()
        val kept = DashboardLayout(widgets = listOf(DashboardWidget("kept-top-sales", DashboardWidgetType.TOP_SALES, defaultDashboardWidgetSettings(DashboardWidgetType.TOP_SALES))))
        // The boards of earlier tests may still be sending their edits or keeping their layout under the same key: the test starts once that key stands still.
        fun cached() = runBlocking { preferences.getString("dashboard-v2$key").first() }
        // A v2 entry that still shows "pending":true counts as unsettled even if it is unchanged
        // after the one-second pause.
        until { val before = cached(); Thread.sleep(1000); "\"pending\":true" !in before && cached() == before }
        // The v2 entry is emptied so that the board has only the v1 layout and its pending flag to
        // take up.
        preferences.setString("dashboard-v2$key", "")
        preferences.setString("dashboard-v1$key", Json.encodeToString(kept))
        preferences.setString("dashboard-v1$key-pending", "true")
        // The first board opened afterwards must show the kept widget as it was kept, id and
        // settings included.
        assertEquals(kept.widgets, board().layout.widgets)
        // The layout is also sent, so the store ends up with the TOP_SALES widget alone.
        until { savedTypes() == listOf(DashboardWidgetType.TOP_SALES) }
    }

    @Test
    fun aWidgetsProjectShowsByNameInItsSettingsAndEmptiedAndSavedIsRemoved() {
        Program.business
        val projects = Program.get<ProjectViewModel>()
        val project = awaitSuccess({ projects.addProjectData.value }) { projects.addProject(ProjectOperationRequest(name = "Harbour", isDefault = false)) }!!.id!!
        val vm = board()
        val added = onSwing {
            vm.add(DashboardWidgetType.INVENTORY)
            // The widget is given the new project before its dialog opens.
            vm.layout.widgets.single { it.type == DashboardWidgetType.INVENTORY }.also { vm.configure(it.copy(settings = it.settings.copy(projectId = project))) }
        }
        // Read again after configure so the dialog gets the settings as saved.
        val widget = vm.layout.widgets.single { it.id == added.id }
        val dialog = offScreen(1000, 1200) { WidgetSettingsDialog(widget, vm, onDismiss = {}) }
        // The project field is the first node that carries the project label's text.
        fun field() = dialog.all(getString(TextKey.project)).firstOrNull()
        // The field must show the project's name, not its id.
        assertTrue(dialog.await { field()?.config?.getOrNull(SemanticsProperties.EditableText)?.text == "Harbour" })
        // Clearing the field through its SetText action, then saving, must leave the widget with
        // no projectId.
        field()!!.config[SemanticsActions.SetText].action!!(AnnotatedString(""))
        dialog.click(dialog.all(getString(TextKey.save)).first())
        assertNull(vm.layout.widgets.single { it.id == widget.id }.settings.projectId)
        dialog.close()
    }

    /** A source ticked on its own in a cash-flow widget's settings stays ticked, and the widget is saved with that source alone. */
    @Test
    fun aSourceTickedAloneInACashFlowWidgetIsSavedAlone() {
        Program.business
        val sources = Program.get<SourceViewModel>()
        val bank = awaitSuccess({ sources.addSourceData.value }) { sources.addSource(shaped<SourceOperationRequest>(jsonOf("type" to "BANK", "name" to "Quay bank"))) }!!.id!!
        val vm = board()
        val widget = onSwing {
            vm.add(DashboardWidgetType.CASH_FLOW)
            vm.layout.widgets.single { it.type == DashboardWidgetType.CASH_FLOW }
        }
        val dialog = offScreen(1000, 1200) { WidgetSettingsDialog(widget, vm, onDismiss = {}) }
        // The group opener is found by its content description, built from the expand text and the
        // banks group name.
        val expand = getString(TextKey.expand_group, getString(TextKey.banks))
        fun opener() = dialog.nodes().firstOrNull { it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().contains(expand) }
        assertTrue(dialog.await { opener() != null })
        // Climbs from the described node through its parents to the first one with a click action,
        // and clicks that one.
        dialog.click(generateSequence(opener()) { it.parent }.first { SemanticsActions.OnClick in it.config })
        // The box on the source's line.
        fun box() = dialog.nodes().singleOrNull { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == "Quay bank" } }?.boundsInRoot?.let { title ->
            dialog.nodes().firstOrNull { SemanticsProperties.ToggleableState in it.config && it.boundsInRoot.center.y in title.top..title.bottom }
        }
        assertTrue(dialog.await { box() != null })
        dialog.click(box()!!)
        // The box is looked up again after the click, so the state is read from the dialog as it
        // now stands.
        assertEquals(ToggleableState.On, box()!!.config[SemanticsProperties.ToggleableState])
        dialog.click(dialog.all(getString(TextKey.save)).first())
        val saved = vm.layout.widgets.single { it.id == widget.id }.settings
        // After saving, the widget no longer takes all sources and keeps the new bank's id alone.
        assertEquals(false to listOf(bank), saved.allSources to saved.sourceIds)
        dialog.close()
    }
}
