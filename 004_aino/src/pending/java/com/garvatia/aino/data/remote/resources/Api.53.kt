package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * Each nested resource's path is appended to its parent's, so a route's full path is built from
 * the whole parent chain back to this root.
 */
@Serializable
@Resource("/api/{version}")
class Api() {
    @Serializable
    @Resource("user")
    class User(val parent: Api) {

        @Serializable
        @Resource("business")
        class Business(val parent: User) {

            @Serializable
            @Resource("financial_year")
            class FinancialYear(val parent: Business) {

                @Serializable
                @Resource("product")
                class Product(val parent: FinancialYear = FinancialYear())
                {
                    /**
                     * Resolves to the product path plus "get_product_item".
                     */
                    @Serializable
                    @Resource("get_product_item")
                    class GetProductItem(val parent: Product = Product())

                    @Serializable
                    @Resource("hide_product")
                    class HideProduct(val parent: Product = Product())

                    @Serializable
                    @Resource("get_product_by_barcode")
                    class GetProductByBarcode(val parent: Product = Product())
                }
            }
        }
    }
}
