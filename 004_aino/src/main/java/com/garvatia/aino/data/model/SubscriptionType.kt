package com.garvatia.aino.data.model

/**
 * Subscription types: FREE, ONE_MONTH, SIX_MONTH, TWELVE_MONTH
 */
enum class SubscriptionType {
    /**
     * Declaration order sets each ordinal and compareTo; reordering changes both.
     */
    FREE,
    ONE_MONTH,
    SIX_MONTH,
    TWELVE_MONTH
}
