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
                @Resource("transfer")
                class Transfer(val parent: FinancialYear = FinancialYear()) {
                    @Serializable
                    @Resource("transfer_details")
                    class TransferDetails(val parent: Transfer = Transfer())
                    @Serializable
                    @Resource("transfer_list")
                    class TransferList(val parent: Transfer = Transfer())
                    @Serializable
                    @Resource("transfer_list_export_excel")
                    class TransferListExportExcel(val parent: Transfer = Transfer())
                }
            }
        }
    }
}
