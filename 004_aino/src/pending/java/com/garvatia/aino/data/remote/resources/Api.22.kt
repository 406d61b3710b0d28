package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * The {version} placeholder is filled from the version property, so every nested resource gets the
 * /api/v1 prefix unless a different Api is passed down.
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
                @Resource("cheque")
                class Cheque(val parent: FinancialYear = FinancialYear()) {
                    /**
                     * Each parent property adds its own segment to the path, so the default here
                     * is /api/v1/user/business/financial_year/cheque/pass_paid_cheque.
                     */
                    @Serializable
                    @Resource("pass_paid_cheque")
                    class PassPaidCheque(val parent: Cheque = Cheque())
                    @Serializable
                    @Resource("pass_received_cheque")
                    class PassReceivedCheque(val parent: Cheque = Cheque())
                    @Serializable
                    @Resource("pass_receiving_cheque")
                    class PassReceivingCheque(val parent: Cheque = Cheque())
                }
            }
        }
    }
}
