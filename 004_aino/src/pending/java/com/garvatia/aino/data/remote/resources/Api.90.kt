package com.garvatia.aino.data.remote.resources

import kotlinx.serialization.Serializable

@io.ktor.resources.Resource(path = "/api/{version}")
@Serializable
class Api() {

    @io.ktor.resources.Resource(path = "user")
    @Serializable
    class User(val parent: Api = Api()) {

        @io.ktor.resources.Resource(path = "business")
        @Serializable
        class Business(val parent: User = User()) {

            @io.ktor.resources.Resource(path = "financial_year")
            @Serializable
            class FinancialYear(val parent: Business = Business()) {

                @io.ktor.resources.Resource(path = "setting")
                @Serializable
                class Setting(val parent: FinancialYear = FinancialYear()) {

                    /**
                     * Resolves to
                     * /api/{version}/user/business/financial_year/setting/business_information.
                     */
                    @io.ktor.resources.Resource(path = "business_information")
                    @Serializable
                    class BusinessInformation(val parent: Setting = Setting())

                    @io.ktor.resources.Resource(path = "business_logo")
                    @Serializable
                    class BusinessLogo(val parent: Setting = Setting())

                    @io.ktor.resources.Resource(path = "close_financial_year")
                    @Serializable
                    class CloseFinancialYear(val parent: Setting = Setting())

                }

            }

        }

    }

}
