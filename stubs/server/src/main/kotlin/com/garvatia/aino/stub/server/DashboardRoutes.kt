/*
 * The dashboard of a financial year on the stand-in: home data, widget data, options, and the
 * layout with its save. Sums come from the records other parts store; with none stored they are
 * zero and the option lists empty.
 */
package com.garvatia.aino.stub.server

import com.garvatia.aino.data.model.DashboardLayout
import com.garvatia.aino.data.model.DashboardLayoutResponse
import com.garvatia.aino.data.model.DashboardOptionsResponse
import com.garvatia.aino.data.model.DashboardWidgetRequest
import com.garvatia.aino.data.model.DashboardWidgetResponse
import com.garvatia.aino.data.model.HomeDashboardRequest
import com.garvatia.aino.data.model.HomeDashboardResponse
import com.garvatia.aino.data.model.dashboardAccess
import com.garvatia.aino.data.remote.resources.Api
import io.ktor.server.routing.Route

var Store.FinancialYear.dashboardLayout: DashboardLayout?
    get() = settings["dashboard_layout"] as DashboardLayout?
    set(value) { settings["dashboard_layout"] = value ?: DashboardLayout() }

fun Route.dashboardRoutes(store: Store) {
    inYear<Api.User.Business.FinancialYear.Setting.HomeData>(store) {
        body<HomeDashboardRequest>()
        ok(HomeDashboardResponse())
    }

    inYear<Api.User.Business.FinancialYear.Setting.DashboardWidgetData>(store) {
        body<DashboardWidgetRequest>()
        val year = inYear
        val calendar = store.locked { inBusiness.info.calendar }
        ok(DashboardWidgetResponse(startDate = year.startDate?.date, endDate = year.endDate?.date, calendar = calendar))
    }

    inYear<Api.User.Business.FinancialYear.Setting.DashboardOptions>(store) {
        body<DashboardWidgetRequest>()
        ok(DashboardOptionsResponse())
    }

    // The widgets and shortcuts the member's access profile allows, with the saved layout.
    inYear<Api.User.Business.FinancialYear.Setting.DashboardLayoutData>(store) { ok(layoutResponse()) }

    // Answers the layout as saved, in the same form.
    inYear<Api.User.Business.FinancialYear.Setting.SaveDashboardLayout>(store) {
        val layout = body<DashboardLayout>()
        val year = inYear
        store.locked { year.dashboardLayout = layout }
        ok(layoutResponse())
    }
}

private fun Caller.layoutResponse(): DashboardLayoutResponse {
    val business = inBusiness
    val year = inYear
    val userId = user.id
    return store.locked {
        val access = business.item(userId).accessProfile
        dashboardAccess(access::hasPermission).copy(layout = year.dashboardLayout ?: DashboardLayout())
    }
}
