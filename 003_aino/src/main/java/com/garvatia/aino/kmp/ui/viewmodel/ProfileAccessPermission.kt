/*
 * Function object answering whether the wrapped profile grants a permission code, through its
 * hasPermission method.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.BusinessAccessProfileResponse

private class ProfileAccessPermission(
    private val profile: BusinessAccessProfileResponse,
) : (String) -> Boolean {
    override fun invoke(code: String): Boolean = profile.hasPermission(code)
}
