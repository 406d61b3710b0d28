package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Serializable
@Resource("/api/{version}")
class Api(val version: String) {
    /**
     * Ktor builds each nested path by prefixing the parent resource's path, so the version segment
     * comes only from the Api passed down the parent chain.
     */
    @Serializable
    @Resource("user")
    class User(val parent: Api = Api("")) {

        @Serializable
        @Resource("business")
        class Business(val parent: User = User()) {

            @Serializable
            @Resource("financial_year")
            class FinancialYear(val parent: Business = Business()) {

                @Serializable
                @Resource("salary")
                class Salary(val parent: FinancialYear = FinancialYear()) {

                    /**
                     * With Api("v1") at the root, the path is
                     * /api/v1/user/business/financial_year/salary/print_salaries.
                     */
                    @Serializable
                    @Resource("print_salaries")
                    class PrintSalaries(val parent: Salary = Salary())

                    @Serializable
                    @Resource("salary_details")
                    class SalaryDetails(val parent: Salary = Salary())

                    @Serializable
                    @Resource("salary_list")
                    class SalaryList(val parent: Salary = Salary())
                }
            }
        }
    }
}
