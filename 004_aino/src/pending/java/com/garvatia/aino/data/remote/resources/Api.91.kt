package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * Each nested resource holds its enclosing one as a property, so paths join outward; with all
 * defaults CloseFinancialYearData becomes
 * /api/v1/user/business/financial_year/setting/close_financial_year_data.
 */
@Serializable
@Resource("/api/{version}")
class Api(val version: String = "v1") {

    @Serializable
    @Resource("user")
    class User(val parent: Api = Api()) {

        @Serializable
        @Resource("business")
        class Business(val parent: User = User()) {

            @Serializable
            @Resource("financial_year")
            class FinancialYear(val parent: Business = Business()) {

                @Serializable
                @Resource("setting")
                class Setting(val parent: FinancialYear = FinancialYear()) {
                    /**
                     * The defaulted parents let callers build the full path with no arguments.
                     */
                    @Serializable
                    @Resource("close_financial_year_data")
                    class CloseFinancialYearData(val parent: Setting = Setting())

                    @Serializable
                    @Resource("dashboard_options")
                    class DashboardOptions(val parent: Setting = Setting())

                    @Serializable
                    @Resource("dashboard_layout")
                    class DashboardLayoutData(val parent: Setting = Setting())
                }

            }

        }

    }
}
