/*
 * Outcome of one refresh attempt: new tokens, an invalid session, or retry later.
 */
package com.garvatia.aino.data.remote

import com.garvatia.aino.data.model.ApiTokenResponse

sealed interface RefreshAttemptResult {
    data class Success(
        val tokenResponse: ApiTokenResponse
    ) : RefreshAttemptResult

    data object InvalidSession : RefreshAttemptResult

    data object RetryLater : RefreshAttemptResult
}
