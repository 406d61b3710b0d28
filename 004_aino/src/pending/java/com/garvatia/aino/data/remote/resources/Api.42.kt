package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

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

                @Resource("group")
                @Serializable
                class Group(val parent: FinancialYear = FinancialYear()) {

                    @Resource("group_operation_data")
                    @Serializable
                    class GroupOperationData(val parent: Group = Group())
                }

                @Resource("invoice")
                @Serializable
                class Invoice(val parent: FinancialYear = FinancialYear()) {

                    @Resource("add_invoice")
                    @Serializable
                    class AddInvoice(val parent: Invoice = Invoice())
                }
            }
        }
    }
}
