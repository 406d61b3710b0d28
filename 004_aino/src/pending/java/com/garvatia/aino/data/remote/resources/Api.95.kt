package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * The {version} segment is filled from the version property, so Api() resolves to /api/v1.
 */
@Serializable
@Resource("/api/{version}")
class Api(
    val version: String = "v1"
) {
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
                @Resource("setting")
                class Setting(val parent: FinancialYear = FinancialYear()) {

                    /**
                     * Each nested resource appends its segment to its parent's path, so
                     * NotificationFeed() resolves to
                     * /api/v1/user/business/financial_year/setting/notification_feed.
                     */
                    @Serializable
                    @Resource("notification_feed")
                    class NotificationFeed(val parent: Setting = Setting())

                    @Serializable
                    @Resource("notification_read")
                    class NotificationRead(val parent: Setting = Setting())

                    @Serializable
                    @Resource("notification_settings")
                    class NotificationSettings(val parent: Setting = Setting())
                }
            }
        }
    }
}
