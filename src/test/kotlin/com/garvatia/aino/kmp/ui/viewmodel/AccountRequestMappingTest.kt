/*
 * Checks getAccountRequest, which reads a map from AccountFilter to FilterMutableItem. The account
 * key and detail type filters hold comma-separated enum names that become lists. A null value
 * gives a null field, and an unknown name throws.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.mutableStateOf
import com.garvatia.aino.data.model.AccountKey
import com.garvatia.aino.data.model.DetailType
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.columns.AccountFilter
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull

/**
 * The account list's filters as the view model holds them, mapped to the request it sends.
 */
class AccountRequestMappingTest {
    /**
     * Only the value is set; the other FilterMutableItem fields keep their defaults.
     */
    private fun filter(value: String?) = FilterMutableItem(value = mutableStateOf(value))

    @Test
    fun filtersBecomeTheRequestFields() {
        val request = mapOf(
            AccountFilter.Name to filter("cash"),
            AccountFilter.AccountKey to filter("ASSETS, LIABILITIES"),
            AccountFilter.DetailType to filter("BANK"),
            AccountFilter.ExcludeAccountKey to filter(null),
        ).getAccountRequest()
        assertEquals("cash", request.name)
        // The space after the comma is trimmed before each name is matched to AccountKey.
        assertEquals(listOf(AccountKey.ASSETS, AccountKey.LIABILITIES), request.accountsKey)
        assertEquals(listOf(DetailType.BANK), request.detailTypes)
        assertNull(request.excludeAccountsKey)
        // No page filter is in the map, so page stays null.
        assertNull(request.page)
    }

    @Test
    fun unknownKeyFailsTheRequest() {
        // NOPE matches no AccountKey, so the whole request fails rather than keeping ASSETS.
        assertFailsWith<IllegalArgumentException> {
            mapOf(AccountFilter.AccountKey to filter("ASSETS,NOPE")).getAccountRequest()
        }
    }
}
