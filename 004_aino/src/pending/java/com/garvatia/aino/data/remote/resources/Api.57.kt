package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * The {version} segment is filled from this property, so the default yields "/api/1"; each nested
 * resource prefixes its own path with its parent's.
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

            @Resource("financial_year")
            @Serializable
            class FinancialYear(
                val parent: Business = Business(),
            ) {

                @Resource("product")
                @Serializable
                class Product(val parent: FinancialYear = FinancialYear()) {

                    /**
                     * With all defaults this resolves to
                     * "/api/1/user/business/financial_year/product/product_list".
                     */
                    @Serializable
                    @Resource("product_list")
                    class ProductList(
                        val parent: Product = Product(),
                    )

                    @Serializable
                    @Resource("product_list_export_excel")
                    class ProductListExportExcel(
                        val parent: Product = Product(),
                    )

                    @Serializable
                    @Resource("product_list_print")
                    class ProductListPrint(
                        val parent: Product = Product(),
                    )

                }
            }
        }
    }
}
