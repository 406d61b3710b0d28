package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * Ktor builds each nested resource's URL by prefixing its parent's path, so every child must keep
 * its parent in a property. For example, version 2 gives "/api/2".
 */
@Serializable
@Resource("/api/{version}")
class Api(val version: Int) {

    @Serializable
    @Resource("user")
    class User(val parent: Api) {
        @Serializable
        @Resource("business")
        class Business(val parent: User) {
            @Serializable
            @Resource("financial_year")
            class FinancialYear(val parent: Business) {

                @Serializable
                @Resource("setting")
                class Setting(
                    val parent: FinancialYear = FinancialYear()
                ) {
                    /**
                     * This resolves to
                     * "/api/{version}/user/business/financial_year/setting/notification_subscribe".
                     */
                    @Serializable
                    @Resource("notification_subscribe")
                    class NotificationSubscribe (
                        val parent: Setting = Setting()
                    )

                    @Serializable
                    @Resource("notification_unsubscribe")
                    class NotificationUnsubscribe (
                        val parent: Setting = Setting()
                    )

                    @Serializable
                    @Resource("onboarding_tour_data")
                    class OnboardingTourData (
                        val parent: Setting = Setting()
                    )
                }
            }
        }
    }
}
