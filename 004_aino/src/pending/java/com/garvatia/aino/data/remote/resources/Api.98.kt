package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Serializable
@Resource("/api/{version}")
class Api {
    /**
     * Nesting through the parent property makes each resource's path extend its parent's; the
     * default value lets any leaf be built with no arguments.
     */
    @Serializable
    @Resource("user")
    class User(private val parent: Api = Api()){
        @Serializable
        @Resource("business")
        class Business(private val parent: User = User()){
            @Serializable
            @Resource("financial_year")
            class FinancialYear(private val parent: Business = Business()){
                @Serializable
                @Resource("setting")
                class Setting(private val parent: FinancialYear = FinancialYear()){
                    /**
                     * For example, this resolves to
                     * /api/{version}/user/business/financial_year/setting/save_dashboard_layout.
                     */
                    @Serializable
                    @Resource("save_dashboard_layout")
                    class SaveDashboardLayout(val parent: Setting = Setting())
                    @Serializable
                    @Resource("update_contact_cash_flow_documents")
                    class UpdateContactCashFlowDocuments(val parent: Setting = Setting())
                    @Serializable
                    @Resource("update_invoice_documents")
                    class UpdateInvoiceDocuments(val parent: Setting = Setting())
                }
            }
        }
    }
}
