/*
 * Identifies the two add-ons, Mobile and Desktop, as enum constants.
 */
package com.garvatia.aino.kmp.ui.screen.business

internal enum class AddOnId { Mobile, Desktop }
