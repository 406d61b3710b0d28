package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Serializable
@Resource("/api/{version}")
class Api {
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
                @Resource("salary")
                class Salary(val parent: FinancialYear = FinancialYear()) {
                    @Serializable
                    @Resource("salary_view_details")
                    class SalaryViewDetails(val parent: Salary = Salary())

                    @Serializable
                    @Resource("salary_settings")
                    class SalarySettings(val parent: Salary = Salary(), val useDefaults: Boolean = false)

                    @Serializable
                    @Resource("save_salary_settings")
                    class SaveSalarySettings(val parent: Salary = Salary())
                }

                @Serializable
                @Resource("setting")
                class Setting(val parent: FinancialYear = FinancialYear())
            }
        }
    }
}
