package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * The {version} segment is filled from the version property, so a default-constructed chain
 * resolves under /api/v1.
 */
@Resource("/api/{version}")
@Serializable
class Api(val version: String = "v1") {

    @Resource("user")
    @Serializable
    class User(val parent: Api = Api()) {

        @Resource("business")
        @Serializable
        class Business(val parent: User = User()) {

            @Resource("financial_year")
            @Serializable
            class FinancialYear(val parent: Business = Business()) {

                @Resource("transfer")
                @Serializable
                class Transfer(val parent: FinancialYear = FinancialYear()) {

                    @Resource("transfer_view_details")
                    @Serializable
                    class TransferViewDetails(val parent: Transfer = Transfer())

                    @Resource("transfer_list_print")
                    @Serializable
                    class TransferListPrint(val parent: Transfer = Transfer())

                    @Resource("transfer_operation_data")
                    @Serializable
                    class TransferOperationData(val parent: Transfer = Transfer())
                }
            }
        }
    }
}
