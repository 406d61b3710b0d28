/*
 * Lists the kinds of row a profit-and-loss report item can be.
 */
package com.garvatia.aino.data.model

enum class ProfitLossReportItemType {
    ACCOUNT, OPENING_INVENTORY, ENDING_INVENTORY,
    INVENTORY_OVERAGE_SHORTAGE_CONTROL
}
