package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * Each nested resource holds its enclosing resource as a constructor property, so Ktor builds URLs
 * by chaining parent paths.
 */
@Resource("/api/{version}")
@Serializable
class Api {

    @Serializable
    @Resource("user")
    class User(private val parent: Api = Api()) {

        @Serializable
        @Resource("business")
        class Business(private val parent: User = User()) {

            @Serializable
            @Resource("financial_year")
            class FinancialYear(private val parent: Business = Business()) {

                @Serializable
                @Resource("product")
                class Product(private val parent: FinancialYear = FinancialYear()) {

                    /**
                     * This resolves to
                     * /api/{version}/user/business/financial_year/product/pin_product; default
                     * parents let callers construct only the leaf.
                     */
                    @Serializable
                    @Resource("pin_product")
                    class PinProduct(val parent: Product = Product())

                    @Serializable
                    @Resource("product_customer_vendor_list")
                    class ProductCustomerVendorList(val parent: Product = Product())

                    @Serializable
                    @Resource("product_customer_vendor_list_export_excel")
                    class ProductCustomerVendorListExportExcel(val parent: Product = Product())
                }
            }
        }
    }
}
