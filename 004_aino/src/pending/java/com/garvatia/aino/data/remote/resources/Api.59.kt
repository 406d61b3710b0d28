package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * Root of the nested resource tree. Each child's segment is appended under its parent's path, so
 * Product resolves to /api/{version}/user/business/financial_year/product.
 */
@Serializable
@Resource("/api/{version}")
class Api {

    /**
     * Default parent values let a leaf be built with no arguments, as in ProductTransactionList().
     */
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

                    @Serializable
                    @Resource("product_other_list_export_excel")
                    class ProductOtherListExportExcel(val parent: Product = Product())

                    @Serializable
                    @Resource("product_other_list_print")
                    class ProductOtherListPrint(val parent: Product = Product())

                    @Serializable
                    @Resource("product_transaction_list")
                    class ProductTransactionList(val parent: Product = Product())

                }

            }

        }

    }

}
