package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Serializable
@Resource("/api/{version}")
class Api {

    /**
     * Ktor nests a resource under the type of its parent property, so each level adds its segment
     * after its parent's path. The default values let any leaf be built with no arguments.
     */
    @Serializable
    @Resource("user")
    class User(
        private val parent: Api = Api()
    ) {

        @Serializable
        @Resource("business")
        class Business(
            private val parent: User = User()
        ) {

            @Serializable
            @Resource("financial_year")
            class FinancialYear(
                private val parent: Business = Business()
            ) {

                @Serializable
                @Resource("setting")
                class Setting(
                    private val parent: FinancialYear = FinancialYear()
                ) {

                    /**
                     * The segments chain to
                     * user/business/financial_year/setting/financial_information below the Api
                     * path.
                     */
                    @Serializable
                    @Resource("financial_information")
                    class FinancialInformation(
                        val parent: Setting = Setting()
                    )

                    @Serializable
                    @Resource("financial_year_information")
                    class FinancialYearInformation(
                        val parent: Setting = Setting()
                    )

                    @Serializable
                    @Resource("home_data")
                    class HomeData(
                        val parent: Setting = Setting()
                    )

                }
            }
        }
    }
}
