package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

// Type-safe Ktor resources; each nested resource carries its parent resource,
// so its path is built on the parent's path.
@Serializable
@Resource("/api/{version}")
class Api(val version: String = "v1") {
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
                @Resource("product")
                class Product(val parent: FinancialYear = FinancialYear()) {
                    /**
                     * With default parents this resolves to
                     * /api/v1/user/business/financial_year/product/update_price; a version other
                     * than v1 is set only on the root Api of the chain.
                     */
                    @Serializable
                    @Resource("update_price")
                    class UpdatePrice(val parent: Product = Product())
                }

                @Serializable
                @Resource("product_price")
                class ProductPrice(val parent: FinancialYear = FinancialYear()) {
                    /**
                     * Nested under product_price, not product, so it resolves to
                     * .../financial_year/product_price/add_product_price.
                     */
                    @Serializable
                    @Resource("add_product_price")
                    class AddProductPrice(val parent: ProductPrice = ProductPrice())
                }

            }

        }

    }

}
