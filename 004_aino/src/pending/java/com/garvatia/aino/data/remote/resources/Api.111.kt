package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Resource("/api/{version}")
class Api {
    @Serializable
    @Resource("user")
    class User(val parent: Api = Api()) {

        @Serializable
        @Resource("business")
        class Business(val parent: User = User()) {

            @Serializable
            @Resource("subscription")
            class Subscription(val parent: Business = Business()) {

                /**
                 * The parent chain builds the path, so this resolves under
                 * /api/{version}/user/business/subscription/check_discount.
                 */
                @Serializable
                @Resource("check_discount")
                class CheckDiscount(val parent: Subscription = Subscription())

                @Serializable
                @Resource("subscription_plan_list")
                class SubscriptionPlanList(val parent: Subscription = Subscription())
            }
        }

        /**
         * businessId is not in the path pattern, so it is sent as the query parameter business_id,
         * and a null value leaves it out.
         */
        @Serializable
        @Resource("business_image")
        class BusinessImage(
            val parent: User = User(),
            @SerialName("business_id") val businessId: Long?,
        )
    }
}
