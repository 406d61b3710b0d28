/*
 * Builds dotted permission keys from a cash-flow direction, type and action, and grants access
 * through a caller-supplied permission predicate. The extension at the end passes a
 * BusinessAccessProfileResponse's own hasPermission in as that predicate.
 */
package com.garvatia.aino.security.membership

import com.garvatia.aino.data.model.BusinessAccessProfileResponse
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.CashFlowType

object CashFlowAccessPolicy {
    fun permissionKey(
        direction: CashFlowDirection,
        type: CashFlowType,
        action: String
    ): String = when (type) {
        CashFlowType.CONTACT -> "${direction.permissionGroup()}.$action"
        CashFlowType.INCOME -> "income.$action"
        CashFlowType.COST -> "cost.$action"
        // OTHER ignores the action. For example, PAYMENT with OTHER yields "payment.other" for
        // "view", "edit" or anything else.
        CashFlowType.OTHER -> "${direction.permissionGroup()}.other"
    }

    fun isAllowed(
        direction: CashFlowDirection,
        type: CashFlowType,
        action: String,
        hasPermission: (String) -> Boolean
    ): Boolean = hasPermission(permissionKey(direction, type, action)) &&
        (type != CashFlowType.OTHER ||
            action == "view" ||
            hasPermission(permissionKey(direction, CashFlowType.CONTACT, action)))

    private fun CashFlowDirection.permissionGroup() = when (this) {
        CashFlowDirection.RECEIVE -> "receive"
        CashFlowDirection.PAYMENT -> "payment"
    }
}

fun BusinessAccessProfileResponse.hasCashFlowPermission(
    direction: CashFlowDirection,
    type: CashFlowType,
    action: String
): Boolean = CashFlowAccessPolicy.isAllowed(direction, type, action, ::hasPermission)
