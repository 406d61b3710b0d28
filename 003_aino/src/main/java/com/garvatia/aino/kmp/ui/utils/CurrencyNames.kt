/*
 * Maps each listed Currency to its display name, looked up by text key through stringResource
 * while composing.
 */
package com.garvatia.aino.kmp.ui.utils

import androidx.compose.runtime.Composable

import com.garvatia.aino.data.model.Currency
import com.garvatia.aino.i18n.TextKey

@Composable
fun currencyNameList(): Map<Currency, String> {
    // mapOf keeps insertion order, so iterating yields currencies in this listed order; looking up
    // a Currency not listed here returns null.
    return mapOf(
        Currency.IRR to stringResource(TextKey.irr),
        Currency.IRT to stringResource(TextKey.irt),
        Currency.IQD to stringResource(TextKey.iqd),
        Currency.AFN to stringResource(TextKey.afn),
        Currency.USD to stringResource(TextKey.usd),
        Currency.EUR to stringResource(TextKey.eur),
        Currency.AED to stringResource(TextKey.aed),
        Currency.TRY to stringResource(TextKey.try_lira),
        Currency.OMR to stringResource(TextKey.omr),
        Currency.QAR to stringResource(TextKey.qar),
        Currency.KWD to stringResource(TextKey.kwd),
        Currency.RUB to stringResource(TextKey.rub),
        Currency.CNY to stringResource(TextKey.cny),
        Currency.GBP to stringResource(TextKey.gbp),
        Currency.JPY to stringResource(TextKey.jpy),
    )
}
