/*
 * Defines three fixed invite states, each carrying only its name and ordinal.
 */
package com.garvatia.aino.data.model

enum class BusinessInvite {
    INVITED,
    ACCEPTED,
    REJECTED
}
