@file:JvmName("CashFlowAccessPolicyKt")

package com.garvatia.aino.security.membership

import com.garvatia.aino.data.model.BusinessAccessProfileResponse
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.CashFlowType

/**
 * Delegates to CashFlowAccessPolicy.isAllowed, so OTHER flows still need the matching contact
 * permission.
 */
fun BusinessAccessProfileResponse.hasCashFlowPermission(
    direction: CashFlowDirection,
    type: CashFlowType,
    action: String
): Boolean = CashFlowAccessPolicy.isAllowed(direction, type, action, ::hasPermission)
