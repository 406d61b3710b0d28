package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * Ktor fills the version path segment from this property, so the default builds every path under
 * /api/1.
 */
@Serializable
@Resource("/api/{version}")
class Api(val version: Int = 1) {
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
                @Resource("product_price")
                class ProductPrice(val parent: FinancialYear = FinancialYear()) {

                    /**
                     * Ktor joins each parent's segment in front, so the default builds
                     * /api/1/user/business/financial_year/product_price/get_product_price_item.
                     */
                    @Serializable
                    @Resource("get_product_price_item")
                    class GetProductPriceItem(val parent: ProductPrice = ProductPrice())

                    @Serializable
                    @Resource("edit_product_price")
                    class EditProductPrice(val parent: ProductPrice = ProductPrice())

                    @Serializable
                    @Resource("delete_product_price")
                    class DeleteProductPrice(val parent: ProductPrice = ProductPrice())

                }
            }
        }
    }


}
