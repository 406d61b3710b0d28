package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * {version} defaults to BuildConfig.API_VERSION unless a caller passes another value.
 */
@Resource("/api/{version}")
@Serializable
class Api(val version: String = BuildConfig.API_VERSION) {
    /**
     * Each parent property nests its resource, so UserInformation resolves to
     * /api/{version}/user/user_information.
     */
    @Resource("user")
    @Serializable
    class User(val parent: Api = Api()) {

        @Resource("transfer_subscription")
        @Serializable
        class TransferSubscription(val parent: User = User())

        @Resource("subscription_transfer_targets")
        @Serializable
        class SubscriptionTransferTargets(val parent: User = User())

        @Resource("user_information")
        @Serializable
        class UserInformation(val parent: User = User())

        @Resource("user_session_list")
        @Serializable
        class UserSessionList(val parent: User = User())

    }
}
