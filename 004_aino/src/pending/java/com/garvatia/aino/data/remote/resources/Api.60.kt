package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Resource("/api/{version}")
@Serializable
class Api {

    @Resource("user")
    @Serializable
    class User(val parent: Api = Api()) {

        @Resource("business")
        @Serializable
        class Business(val parent: User = User()) {

            @Resource("financial_year")
            @Serializable
            class FinancialYear(val parent: Business = Business()) {

                @Resource("product")
                @Serializable
                class Product(val parent: FinancialYear = FinancialYear()) {

                    /**
                     * The default parent chain lets a leaf be built with no arguments, as
                     * ProductUnitList().
                     */
                    @Resource("product_unit_list")
                    @Serializable
                    class ProductUnitList(val parent: Product = Product())

                    @Resource("product_transaction_list_print")
                    @Serializable
                    class ProductTransactionListPrint(val parent: Product = Product())

                    @Resource("product_transaction_list_export_excel")
                    @Serializable
                    class ProductTransactionListExportExcel(val parent: Product = Product())
                }
            }
        }
    }
}
