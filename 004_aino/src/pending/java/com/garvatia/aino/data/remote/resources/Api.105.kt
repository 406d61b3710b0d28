package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * The version fills the {version} path segment, so the default builds URLs under /api/1.0.0.
 */
@Resource("/api/{version}")
@Serializable
class Api(
    val version: String = "1.0.0",
) {
    @Resource("user")
    @Serializable
    class User(
        val parent: Api = Api()
    ) {
        @Resource("business")
        @Serializable
        class Business(
            val parent: User = User()
        ) {
            @Resource("financial_year")
            @Serializable
            class FinancialYear(
                val parent: Business = Business()
            ) {
                @Resource("transfer")
                @Serializable
                class Transfer(
                    val parent: FinancialYear = FinancialYear()
                ) {
                    /**
                     * Each level's default parent chains the paths, so AddTransfer() resolves to
                     * /api/1.0.0/user/business/financial_year/transfer/add_transfer without naming
                     * any ancestor.
                     */
                    @Resource("add_transfer")
                    @Serializable
                    class AddTransfer(
                        val parent: Transfer = Transfer()
                    )

                    @Resource("delete_transfer")
                    @Serializable
                    class DeleteTransfer(
                        val parent: Transfer = Transfer()
                    )

                    @Resource("edit_transfer")
                    @Serializable
                    class EditTransfer(
                        val parent: Transfer = Transfer()
                    )

                }

            }

        }

    }

}
