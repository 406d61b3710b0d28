package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Serializable
@Resource("/api/{version}")
class Api(val version: String = "v2") {
    @Serializable
    @Resource("user")
    class User(private val parent: Api = Api()) {
        @Serializable
        @Resource("business")
        class Business(private val parent: User = User()) {
            @Serializable
            @Resource("dashboard_menu_summary")
            class DashboardMenuSummary(val parent: Business = Business())

            @Serializable
            @Resource("financial_year")
            class FinancialYear(val parent: Business = Business()) {
                @Serializable
                @Resource("account")
                class Account(val parent: FinancialYear = FinancialYear())
            }
        }
    }
}
