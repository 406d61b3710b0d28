package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.SerialName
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
            class FinancialYear(
                val parent: Business = Business()
            ) {
                @Serializable
                @Resource("product")
                class Product(val parent: FinancialYear = FinancialYear()) {
                    /**
                     * Each parent's path is prefixed, so this resolves to
                     * .../financial_year/product/product_image. product_id and image are not path
                     * segments, so they are sent as query parameters, and a null value is left
                     * out.
                     */
                    @Serializable
                    @Resource("product_image")
                    class ProductImage(
                        val parent: Product = Product(),
                        @SerialName("product_id") val productId: Long?,
                        @SerialName("image") val image: Long? = null
                    )

                    /**
                     * Only the defaulted parent is a property here, so the request carries no
                     * query parameters.
                     */
                    @Serializable
                    @Resource("product_draft_list_print")
                    class ProductDraftListPrint(val parent: Product = Product())

                    @Serializable
                    @Resource("product_draft_list_export_excel")
                    class ProductDraftListExportExcel(val parent: Product = Product())
                }
            }
        }
    }
}
