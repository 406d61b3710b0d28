package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * The version value fills the {version} segment, so a default Api() resolves to /api/v1; nested
 * resources inherit whatever version their parent chain carries.
 */
@Resource("/api/{version}")
@Serializable
data class Api(
    val version: String = "v1",
) {
    @Resource("user")
    @Serializable
    class User(
        val parent: Api = Api(),
    ) {
        @Resource("business")
        @Serializable
        class Business(
            val parent: User = User(),
        ) {
            @Resource("financial_year")
            @Serializable
            class FinancialYear(
                val parent: Business = Business(),
            ) {
                @Resource("product")
                @Serializable
                class Product(
                    val parent: FinancialYear = FinancialYear(),
                ) {
                    /**
                     * Ktor joins each parent's path to this one, so the default chain yields
                     * /api/v1/user/business/financial_year/product/show_product.
                     */
                    @Resource("show_product")
                    @Serializable
                    class ShowProduct(
                        val parent: Product = Product(),
                    )

                    @Resource("unpin_product")
                    @Serializable
                    class UnpinProduct(
                        val parent: Product = Product(),
                    )

                    @Resource("product_view_export_excel")
                    @Serializable
                    class ProductViewExportExcel(
                        val parent: Product = Product(),
                    )
                }
            }
        }
    }
}
