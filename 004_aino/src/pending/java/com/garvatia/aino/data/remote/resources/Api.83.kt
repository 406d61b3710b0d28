package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Serializable
@Resource("/api/{version}")
class Api(){

    /**
     * Default parents let any level be built with no arguments; Ktor prefixes each class's path
     * segment with its parent's path.
     */
    @Serializable
    @Resource("user")
    class User(val parent: Api = Api()){

        @Serializable
        @Resource("business")
        class Business(val parent: User = User()){

            @Serializable
            @Resource("financial_year")
            class FinancialYear(val parent: Business = Business()){

                @Serializable
                @Resource("report")
                class Report(
                    val parent: FinancialYear = FinancialYear()
                ){
                    /**
                     * Through the parent chain this resolves to
                     * /api/{version}/user/business/financial_year/report/trial_balance.
                     */
                    @Serializable
                    @Resource("trial_balance")
                    class TrialBalance(val parent: Report = Report())

                    @Serializable
                    @Resource("sales_by_product_print")
                    class SalesByProductPrint(val parent: Report = Report())

                    @Serializable
                    @Resource("sales_by_product_export_excel")
                    class SalesByProductExportExcel(val parent: Report = Report())
                }
            }

        }

    }
}
