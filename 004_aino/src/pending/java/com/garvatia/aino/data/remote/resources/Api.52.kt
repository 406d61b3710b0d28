package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * Each nested resource holds its parent, so paths build up from here. With the default version,
 * AddProduct resolves to /api/0/user/business/financial_year/product/add_product.
 */
@Resource("/api/{version}")
@Serializable
class Api(val version: String = "0") {
    @Resource("user")
    @Serializable
    class User(private val parent: Api = Api()) {

        @Resource("business")
        @Serializable
        class Business(private val parent: User = User()) {

            @Resource("financial_year")
            @Serializable
            class FinancialYear(private val parent: Business = Business()) {
                @Resource("product")
                @Serializable
                data class Product(private val parent: FinancialYear = FinancialYear()) {

                    /**
                     * The three product actions share one Product parent and differ only in their
                     * last path segment.
                     */
                    @Resource("add_product")
                    @Serializable
                    class AddProduct(val parent: Product = Product())

                    @Resource("delete_product")
                    @Serializable
                    class DeleteProduct(val parent: Product = Product())

                    @Resource("edit_product")
                    @Serializable
                    class EditProduct(val parent: Product = Product())
                }
            }
        }
    }
}
