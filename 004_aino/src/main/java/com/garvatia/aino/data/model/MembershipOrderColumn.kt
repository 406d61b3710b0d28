/*
 * Sort orders for membership lists as OrderColumn values: each of six fields, ascending and
 * descending.
 */
package com.garvatia.aino.data.model

enum class MembershipOrderColumn : OrderColumn {
    NAME_ASC,
    NAME_DESC,
    PHONE_ASC,
    PHONE_DESC,
    TYPE_ASC,
    TYPE_DESC,
    STATUS_ASC,
    STATUS_DESC,
    INVITATION_ASC,
    INVITATION_DESC,
    LAST_ACTIVITY_ASC,
    LAST_ACTIVITY_DESC,
}
