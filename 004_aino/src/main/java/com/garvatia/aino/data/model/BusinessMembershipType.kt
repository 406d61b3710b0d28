/*
 * Defines six fixed membership kinds, and their declared order sets each constant's ordinal.
 */
package com.garvatia.aino.data.model

enum class BusinessMembershipType {
    OWNER, MANAGER, READONLY, STANDARD, ONLY_INVOICE, ACCOUNTANTS
}
