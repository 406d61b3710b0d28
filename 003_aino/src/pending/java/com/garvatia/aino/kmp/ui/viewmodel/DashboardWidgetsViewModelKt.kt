package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse

/**
 * Only an ErrorThrowable with one of these statuses counts; other errors or a null status give
 * false.
 */
private fun State.Error.deniesDashboardAccess(): Boolean {
    val responseStatus = (error as? ErrorThrowable)?.errorResponse?.status
    return responseStatus in setOf(
        StatusResponse.NotAccess,
        StatusResponse.BusinessAccessTimeRestricted,
        StatusResponse.InvalidSession,
        StatusResponse.InvalidBusiness,
        StatusResponse.InvalidFinancialYear,
        StatusResponse.UserBlocked,
    )
}
