/*
 * Wraps an access profile as a predicate telling whether it holds a given permission code.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.BusinessAccessProfileResponse

private class AccessPermissionCheck(
    private val profile: BusinessAccessProfileResponse,
) : (String) -> Boolean {
    override fun invoke(code: String): Boolean = profile.hasPermission(code)
}
