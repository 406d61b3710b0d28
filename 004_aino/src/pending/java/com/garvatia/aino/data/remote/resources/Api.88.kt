package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Serializable
@Resource("/api/{version}")
class Api {

    /**
     * Each nested resource appends its own segment to the path of its parent property, and the
     * default parents let a leaf resource be built with no arguments.
     */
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

                    /**
                     * Resolves to
                     * /api/{version}/user/business/financial_year/salary/salary_list_export_excel.
                     */
                    @Serializable
                    @Resource("salary_list_export_excel")
                    class SalaryListExportExcel(val parent: Salary = Salary())

                    @Serializable
                    @Resource("salary_list_print")
                    class SalaryListPrint(val parent: Salary = Salary())

                    @Serializable
                    @Resource("salary_operation_data")
                    class SalaryOperationData(val parent: Salary = Salary())

                }

            }

        }

    }

}
