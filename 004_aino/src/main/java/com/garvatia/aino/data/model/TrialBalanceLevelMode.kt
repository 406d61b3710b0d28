/*
 * Three modes, ALL, UP_TO and ONLY, for filtering trial balance levels.
 */
package com.garvatia.aino.data.model

enum class TrialBalanceLevelMode {
    ALL,
    UP_TO,
    ONLY
}
