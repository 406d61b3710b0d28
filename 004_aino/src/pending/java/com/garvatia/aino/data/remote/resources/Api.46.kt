package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * Each nested class takes its parent as a constructor property, so Ktor prefixes the parent's
 * path; InvoiceProductList() resolves to
 * /api/v1/user/business/financial_year/invoice/invoice_product_list.
 */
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
        @Resource("invoice")
        class Invoice(val parent: FinancialYear = FinancialYear()) {

          @Serializable
          @Resource("invoice_operation_data")
          class InvoiceOperationData(val parent: Invoice = Invoice())

          @Serializable
          @Resource("invoice_operation_preferences")
          class InvoiceOperationPreferences(val parent: Invoice = Invoice())

          @Serializable
          @Resource("invoice_product_list")
          class InvoiceProductList(val parent: Invoice = Invoice())
        }
      }
    }
  }
}
