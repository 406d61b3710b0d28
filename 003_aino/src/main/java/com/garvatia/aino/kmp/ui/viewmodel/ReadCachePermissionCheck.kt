/*
 * Predicate over permission codes that hands each check to the wrapped profile's hasPermission
 * method.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.BusinessAccessProfileResponse

private class ReadCachePermissionCheck(
    private val profile: BusinessAccessProfileResponse,
) : (String) -> Boolean {
    override fun invoke(code: String): Boolean = profile.hasPermission(code)
}
