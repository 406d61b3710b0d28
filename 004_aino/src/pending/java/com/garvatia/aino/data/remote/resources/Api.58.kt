package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * Every default parent chain ends at Api(), so version stays null unless an explicit parent
 * carrying a version is passed.
 */
@Serializable
@Resource("/api/{version}")
class Api(val version: String? = null) {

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
                     * A nested resource appends its path to its parent's, so this one resolves to
                     * /api/{version}/user/business/financial_year/product/product_operation_data.
                     */
                    @Serializable
                    @Resource("product_operation_data")
                    class ProductOperationData(val parent: Product = Product())

                    @Serializable
                    @Resource("product_other_account_list")
                    class ProductOtherAccountList(val parent: Product = Product())

                    @Serializable
                    @Resource("product_other_list")
                    class ProductOtherList(val parent: Product = Product())

                }
            }
        }
    }
}
