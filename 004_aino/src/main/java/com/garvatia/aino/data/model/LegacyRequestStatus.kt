/*
 * Fixed set of six status values for a legacy request, from REQUESTED to REJECTED.
 */
package com.garvatia.aino.data.model

@Suppress("unused")
enum class LegacyRequestStatus {
    REQUESTED,
    IN_PROGRESS,
    DONE,
    NEEDS_REVIEW,
    PROBLEM,
    REJECTED,
}
