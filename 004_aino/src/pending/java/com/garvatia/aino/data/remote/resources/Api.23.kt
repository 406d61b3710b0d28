package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * Nested resources get their path from the parent property. Each segment is appended to the
 * enclosing resource's path, so the full URL is built down from this root.
 */
@Serializable
@Resource("/api/{version}")
class Api() {

    @Resource("user")
    @Serializable
    class User(val parent: Api = Api()) {

        @Resource("business")
        @Serializable
        class Business(val parent: User = User()) {

            @Resource("financial_year")
            @Serializable
            class FinancialYear(val parent: Business = Business()) {

                @Resource("contact")
                @Serializable
                class Contact(val parent: FinancialYear = FinancialYear())

                @Resource("cheque")
                @Serializable
                class Cheque(val parent: FinancialYear = FinancialYear()) {

                    /**
                     * Resolves to
                     * /api/{version}/user/business/financial_year/cheque/set_receiving_cheque.
                     */
                    @Resource("set_receiving_cheque")
                    @Serializable
                    class SetReceivingCheque(val parent: Cheque = Cheque())

                    @Resource("return_paid_cheque")
                    @Serializable
                    class ReturnPaidCheque(val parent: Cheque = Cheque())

                    @Resource("return_received_cheque")
                    @Serializable
                    class ReturnReceivedCheque(val parent: Cheque = Cheque())

                }

            }

        }

    }

}
