package com.garvatia.aino.data.paging

import com.garvatia.aino.data.model.AccountListRequest

/**
 * Other filters are kept; only the paging fields are cleared, on a copy.
 */
fun AccountListRequest.toUnpagedTreeRequest(): AccountListRequest {
    return this.copy(pageNumber = null, pageSize = null)
}
