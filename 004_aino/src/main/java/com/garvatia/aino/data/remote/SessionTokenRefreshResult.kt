/*
 * Reports whether a session token refresh was not required, succeeded, or failed.
 */
package com.garvatia.aino.data.remote

enum class SessionTokenRefreshResult {
    NOT_REQUIRED,
    REFRESHED,
    INVALID_SESSION,
    RETRY_LATER
}
