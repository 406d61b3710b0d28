package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * Nested resources append their segment to the parent's path, so {version} must come from the Api
 * at the root of the chain.
 */
@Serializable
@Resource("/api/{version}")
class Api(
    val version: Int,
) {
    @Serializable
    @Resource("user")
    class User(
        val parent: Api,
    ) {
        @Serializable
        @Resource("business")
        class Business(
            val parent: User,
        ) {
            @Serializable
            @Resource("financial_year")
            class FinancialYear(
                val parent: Business,
            ) {
                /**
                 * The default parent pins the API version to 1, so Product() resolves to
                 * /api/1/user/business/financial_year/product; pass an explicit parent for any
                 * other version.
                 */
                @Serializable
                @Resource("product")
                class Product(
                    val parent: FinancialYear = FinancialYear(Business(User(Api(version = 1)))),
                ) {
                    /**
                     * Defaulting to Product() lets ProductDraftList() resolve to
                     * .../financial_year/product/product_draft_list without building the chain by
                     * hand.
                     */
                    @Serializable
                    @Resource("product_draft_list")
                    class ProductDraftList(
                        val parent: Product = Product(),
                    )

                    @Serializable
                    @Resource("product_details")
                    class ProductDetails(
                        val parent: Product = Product(),
                    )

                    @Serializable
                    @Resource("product_customer_vendor_list_print")
                    class ProductCustomerVendorListPrint(
                        val parent: Product = Product(),
                    )
                }
            }
        }
    }
}
