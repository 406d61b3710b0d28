package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

// Typed Ktor resources; each nested class appends its path segment to its parent's.
@Serializable
@Resource("/api/{version}")
class Api {

    /**
     * Every parent has a default instance, so any level can be built on its own.
     */
    @Resource("user")
    @Serializable
    class User(private val parent: Api = Api()) {

        @Resource("business")
        @Serializable
        class Business(private val parent: User = User()) {

            @Resource("financial_year")
            @Serializable
            class FinancialYear(private val parent: Business = Business()) {

                @Serializable
                @Resource("setting")
                class Setting(private val parent: FinancialYear = FinancialYear()) {

                    /**
                     * Resolves to
                     * /api/{version}/user/business/financial_year/setting/update_onboarding_tour;
                     * the default parent chain lets callers build it with no arguments.
                     */
                    @Serializable
                    @Resource("update_onboarding_tour")
                    class UpdateOnboardingTour(
                        val parent: Setting = Setting(),
                    )
                }
            }
        }
    }
}
