/*
 * Wraps the coordinator's permission request as a callback bound to that coordinator.
 */
package com.garvatia.aino.kmp.notifications

internal fun requestPermissionAction(coordinator: NotificationCoordinator): () -> Unit =
    coordinator::requestPermission
