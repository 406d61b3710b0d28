/*
 * Declares the four close-year steps in declaration order: CHECKS, ALLOCATION, NEW_YEAR, REVIEW.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.financial

enum class ClosingStep { CHECKS, ALLOCATION, NEW_YEAR, REVIEW }
