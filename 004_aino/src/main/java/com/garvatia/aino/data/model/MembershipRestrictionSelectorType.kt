/*
 * Lists seven selector kinds: three sources, warehouse, project and two group kinds.
 */
package com.garvatia.aino.data.model

enum class MembershipRestrictionSelectorType {
    SOURCE_BANK,
    SOURCE_CASH,
    SOURCE_WALLET,
    WAREHOUSE,
    PROJECT,
    CONTACT_GROUP,
    PRODUCT_GROUP
}
