/*
 * Pairs a human-readable version name with an integer build number.
 */
package com.garvatia.aino.platform

data class AppVersion(
    val versionName: String,
    val buildNumber: Int
)
