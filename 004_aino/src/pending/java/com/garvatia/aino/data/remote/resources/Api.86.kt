package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * Each nested class keeps its enclosing resource as parent, so Ktor joins the path segments;
 * AddSalary maps to /api/{version}/user/business/financial_year/salary/add_salary.
 */
@Resource("/api/{version}")
@Serializable
class Api {

    @Resource("user")
    @Serializable
    class User(val parent: Api = Api()) {

        @Resource("business")
        @Serializable
        class Business(val parent: User = User()) {

            @Resource("financial_year")
            @Serializable
            class FinancialYear(val parent: Business = Business()) {

                @Resource("salary")
                @Serializable
                class Salary(val parent: FinancialYear = FinancialYear()) {

                    /**
                     * The default parents let a call site write AddSalary() without building the
                     * whole chain.
                     */
                    @Resource("add_salary")
                    @Serializable
                    class AddSalary(val parent: Salary = Salary())

                    @Resource("delete_salary")
                    @Serializable
                    class DeleteSalary(val parent: Salary = Salary())

                    @Resource("edit_salary")
                    @Serializable
                    class EditSalary(val parent: Salary = Salary())

                }

            }
        }
    }
}
