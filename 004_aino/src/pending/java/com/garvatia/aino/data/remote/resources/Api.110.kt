package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/*
 * Type-safe resource routes; each nested resource is linked to its parent resource.
 */
@Serializable
@Resource("/api/{version}")
class Api(val version: String = "v1") {
    /**
     * The parent property nests this path under Api, and its default supplies version "v1".
     */
    @Serializable
    @Resource("user")
    class User(val parent: Api = Api()) {
        @Serializable
        @Resource("business")
        class Business(val parent: User = User()) {
            @Serializable
            @Resource("membership")
            class Membership(val parent: Business = Business()) {
                /**
                 * With every parent left at its default, this resolves to
                 * /api/v1/user/business/membership/membership_list.
                 */
                @Serializable
                @Resource("membership_list")
                class MembershipList(val parent: Membership = Membership())
            }

            @Serializable
            @Resource("subscription")
            class Subscription(val parent: Business = Business()) {
                @Serializable
                @Resource("add_subscription")
                class AddSubscription(val parent: Subscription = Subscription())
            }
        }
    }
}
