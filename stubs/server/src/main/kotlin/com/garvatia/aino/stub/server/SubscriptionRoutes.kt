/*
 * Plans and purchases of the stand-in (billing is not rebuilt): the plan list, discount check,
 * orders, market payments and subscription transfer. Every purchase answers unpaid; nothing here
 * ever marks a plan paid.
 */
package com.garvatia.aino.stub.server

import com.garvatia.aino.data.model.AddSubscriptionRequest
import com.garvatia.aino.data.model.BusinessMembershipType
import com.garvatia.aino.data.model.BusinessSubscriptionDataResponse
import com.garvatia.aino.data.model.BusinessSubscriptionItemResponse
import com.garvatia.aino.data.model.CheckDiscountRequest
import com.garvatia.aino.data.model.DiscountResultResponse
import com.garvatia.aino.data.model.Gateway
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.SubscriptionOrderResponse
import com.garvatia.aino.data.model.SubscriptionTransferTarget
import com.garvatia.aino.data.model.SubscriptionTransferTargetsRequest
import com.garvatia.aino.data.model.SubscriptionTransferTargetsResponse
import com.garvatia.aino.data.model.SubscriptionType
import com.garvatia.aino.data.model.TransferSubscriptionRequest
import com.garvatia.aino.data.remote.resources.Api
import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.Route

/** The plans on sale: type, days, and mobile and desktop prices. */
val plans = listOf(
    BusinessSubscriptionItemResponse(SubscriptionType.ONE_MONTH, 30, 1_500_000, 1_500_000, 2_000_000, 2_000_000),
    BusinessSubscriptionItemResponse(SubscriptionType.SIX_MONTH, 180, 8_000_000, 9_000_000, 10_500_000, 12_000_000),
    BusinessSubscriptionItemResponse(SubscriptionType.TWELVE_MONTH, 365, 15_000_000, 18_000_000, 20_000_000, 24_000_000),
)

const val TAX_PERCENT = 10

fun Route.subscriptionRoutes(store: Store) {
    inBusiness<Api.User.Business.Subscription.SubscriptionPlanList>(store) {
        ok(BusinessSubscriptionDataResponse(plans, store.locked { inBusiness.activeSubscription() }, userPaymentGateway = Gateway.OTHER))
    }

    // The stand-in knows no discount codes: a blank one prices the plan, any other is unknown.
    inBusiness<Api.User.Business.Subscription.CheckDiscount>(store) {
        val request = body<CheckDiscountRequest>()
        if (request.discount.isNotBlank()) refuse(StatusResponse.InvalidDiscount)
        val plan = plans.firstOrNull { it.type == request.type } ?: refuse(StatusResponse.BadRequest)
        val price = (if (request.useMobile) plan.mobilePrice else 0) + (if (request.useDesktop) plan.desktopPrice else 0)
        val tax = price * TAX_PERCENT / 100
        ok(DiscountResultResponse(discountPrice = 0, taxPrice = tax, totalPrice = price + tax))
    }

    // An order is recorded and stays unpaid: no gateway of the stand-in ever settles it.
    inBusiness<Api.User.Business.Subscription.AddSubscription>(store) {
        val request = body<AddSubscriptionRequest>()
        if (request.discount.isNotBlank()) refuse(StatusResponse.InvalidDiscount)
        if (plans.none { it.type == request.type }) refuse(StatusResponse.BadRequest)
        ok(SubscriptionOrderResponse(store.nextId("order"), request.gateway))
    }

    // Market purchases are never verified as paid.
    open<Api.BazaarPayment>(store) { requireSession(com.garvatia.aino.data.model.AuthSessionState.AUTHENTICATED); refuse(StatusResponse.PaymentFiled, HttpStatusCode.PaymentRequired) }
    open<Api.MyketPayment>(store) { requireSession(com.garvatia.aino.data.model.AuthSessionState.AUTHENTICATED); refuse(StatusResponse.PaymentFiled, HttpStatusCode.PaymentRequired) }

    // The other businesses the user owns; the subscription id is the source business's id.
    signedIn<Api.User.SubscriptionTransferTargets>(store) {
        val request = body<SubscriptionTransferTargetsRequest>()
        val userId = user.id
        val targets = store.locked {
            val source = business(request.sourceBusinessId)?.takeIf { it.ownerId == userId }
                ?: refuse(StatusResponse.InvalidBusiness, HttpStatusCode.Forbidden)
            businesses.filter { !it.deleted && it.id != source.id && it.ownerId == userId }
                .map { SubscriptionTransferTarget(it.id, it.info.name) }
        }
        ok(SubscriptionTransferTargetsResponse(request.sourceBusinessId, targets))
    }

    // Only a paid plan moves; a FREE one has no time to hand on.
    signedIn<Api.User.TransferSubscription>(store) {
        val request = body<TransferSubscriptionRequest>()
        val user = user
        store.locked {
            val source = business(request.sourceBusinessId)?.takeIf { it.ownerId == user.id }
                ?: refuse(StatusResponse.InvalidBusiness, HttpStatusCode.Forbidden)
            val target = business(request.destinationBusinessId)?.takeIf { it.ownerId == user.id && it.member(user.id)?.type == BusinessMembershipType.OWNER }
                ?: refuse(StatusResponse.InvalidBusiness, HttpStatusCode.Forbidden)
            if (user.password != request.password) refuse(StatusResponse.SubscriptionTransferIncorrectPassword)
            if (source.subscription == SubscriptionType.FREE || source.expired) refuse(StatusResponse.SubscriptionTransferInsufficientTime)
            if (target.subscription != SubscriptionType.FREE && !target.expired) refuse(StatusResponse.SubscriptionTransferDestinationActive)
            target.subscription = source.subscription
            target.subscriptionExpireDate = source.subscriptionExpireDate
            target.subscriptionDays = source.subscriptionDays
            source.subscription = SubscriptionType.FREE
            source.subscriptionExpireDate = Store.now()
        }
        ok()
    }
}
