/*
 * Names the four states tracked for notification permission.
 */
package com.garvatia.aino.kmp.notifications

enum class NotificationPermission { NOT_REQUESTED, GRANTED, DENIED, UNAVAILABLE }
