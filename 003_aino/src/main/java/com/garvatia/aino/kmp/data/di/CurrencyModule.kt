/*
 * Builds a Koin module with one shared CurrencyHelper, created from the given currency name and
 * decimals, or from stored preferences for any argument left null.
 */
package com.garvatia.aino.kmp.data.di

import com.garvatia.aino.kmp.utils.CurrencyHelper
import com.garvatia.aino.platform.PreferencesHelper
import org.koin.core.module.Module
import org.koin.dsl.module

fun currencyModule(currencyName: String? = null, decimals: Int? = null): Module = module {
    single<CurrencyHelper> {
        val preferencesHelper: PreferencesHelper = get()
        val resolvedCurrencyName =
            currencyName ?: preferencesHelper.getBlockingString("currency_name", "")
        val rawDecimals = decimals
            ?: preferencesHelper.getBlockingLong("currency_decimals", 0L).toInt()
        CurrencyHelper(resolvedCurrencyName, rawDecimals)
    }
}
