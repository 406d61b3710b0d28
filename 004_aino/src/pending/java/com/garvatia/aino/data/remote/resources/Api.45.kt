package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * {version} is filled from the version property, so Api() yields /api/v1.
 */
@Resource("/api/{version}")
@Serializable
class Api(
  val version: String = "v1",
) {
  @Resource("user")
  @Serializable
  class User(val parent: Api = Api()) {
    @Resource("business")
    @Serializable
    class Business(val parent: Api.User = Api.User()) {
      @Resource("financial_year")
      @Serializable
      class FinancialYear(val parent: Api.User.Business = Api.User.Business()) {
        @Resource("invoice")
        @Serializable
        class Invoice(val parent: Api.User.Business.FinancialYear = Api.User.Business.FinancialYear()) {
          /**
           * Each nested resource's path is appended to its parent's, so the default InvoiceList()
           * resolves to /api/v1/user/business/financial_year/invoice/invoice_list.
           */
          @Resource("invoice_list")
          @Serializable
          class InvoiceList(val parent: Invoice = Invoice())

          @Resource("invoice_list_print")
          @Serializable
          class InvoiceListPrint(val parent: Invoice = Invoice())

          @Resource("invoice_list_export_excel")
          @Serializable
          class InvoiceListExportExcel(val parent: Invoice = Invoice())
        }
      }
    }
  }
}
