/*
 * Shared UI helpers for formatting money through an injected CurrencyHelper, reading the main
 * navigation controller, sorting a Dp width into a WindowType bucket, and building names prefixed
 * with a zero-padded accounting code. Every width comparison calls getWindowType and compares
 * buckets, never raw Dp values, so changing a threshold there changes all of them at once. The
 * naming helpers work as a chain: they remove any numeric prefix already in the name, pad the
 * code, and join the two with " - ". The Composable functions here must be called during
 * composition.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.garvatia.aino.data.model.Currency
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.ui.model.WindowType
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.utils.CurrencyHelper
import io.github.kormium.decimal.Decimal
import org.koin.compose.koinInject

/**
 * Same value as the XXL upper bound in getWindowType, and the default cap for
 * screenContentMaxWidth.
 */
val ScreenContentMaxWidth = 1400.dp

@Composable
fun Decimal.formatCurrency(
    comma: Boolean = true,
    currency: Boolean = false,
    sings: Boolean = false
) : String {
    // Resolves CurrencyHelper from Koin inside composition, and forwards sings as the helper's
    // signs argument.
    return koinInject<CurrencyHelper>().getMoneyText(
        value = this,
        comma = comma,
        signs = sings,
        currency = currency
    )
}

@Composable
fun mainNavController() : NavHostController {
    // Returns whatever controller the nearest provider of LocalMainNavController supplies.
    return LocalMainNavController.current
}

/**
 * Caps top-level screen content to a maximum width and lets it fill the
 * available width up to that limit.
 */
fun Modifier.screenContentMaxWidth(
    maxWidth: Dp = ScreenContentMaxWidth,
): Modifier = this
    .widthIn(max = maxWidth)
    .fillMaxWidth()


/**
 * Each bound is inclusive and the checks run in ascending order, so the first match wins: 600.dp
 * gives MD, 601.dp gives LG, and anything above 1400.dp gives UL.
 */
fun Dp.getWindowType(): WindowType = when {
    this <= 320.dp -> WindowType.XS
    this <= 480.dp -> WindowType.SM
    this <= 600.dp -> WindowType.MD
    this <= 840.dp -> WindowType.LG
    this <= 1000.dp -> WindowType.XL
    this <= 1400.dp -> WindowType.XXL
    else -> WindowType.UL
}

/**
 * Strict comparison, so XS is never greater than any width. For example, 500.dp falls in MD, so
 * isLessThan(LG) is true and isLessThan(MD) is false.
 */
fun Dp.isLessThan(windowType: WindowType) = when (windowType) {
    WindowType.XS -> false
    // Wrapping the single bucket in a list makes this test equivalent to the bucket being XS.
    WindowType.SM -> WindowType.XS in getWindowType().let(::listOf)
    WindowType.MD -> getWindowType() in listOf(WindowType.XS, WindowType.SM)
    WindowType.LG -> getWindowType() in listOf(WindowType.XS, WindowType.SM, WindowType.MD)
    WindowType.XL -> getWindowType() in listOf(WindowType.XS, WindowType.SM, WindowType.MD, WindowType.LG)
    WindowType.XXL -> getWindowType() in listOf(WindowType.XS, WindowType.SM, WindowType.MD, WindowType.LG, WindowType.XL)
    WindowType.UL -> getWindowType() in listOf(WindowType.XS, WindowType.SM, WindowType.MD, WindowType.LG, WindowType.XL, WindowType.XXL)
}

/**
 * Inclusive comparison, so the UL branch lists every bucket and is always true.
 */
fun Dp.isLessThanOrEqualTo(windowType: WindowType) = when (windowType) {
    WindowType.XS -> WindowType.XS in getWindowType().let(::listOf)
    WindowType.SM -> getWindowType() in listOf(WindowType.XS, WindowType.SM)
    WindowType.MD -> getWindowType() in listOf(WindowType.XS, WindowType.SM, WindowType.MD)
    WindowType.LG -> getWindowType() in listOf(WindowType.XS, WindowType.SM, WindowType.MD, WindowType.LG)
    WindowType.XL -> getWindowType() in listOf(WindowType.XS, WindowType.SM, WindowType.MD, WindowType.LG, WindowType.XL)
    WindowType.XXL -> getWindowType() in listOf(WindowType.XS, WindowType.SM, WindowType.MD, WindowType.LG, WindowType.XL, WindowType.XXL)
    WindowType.UL -> getWindowType() in listOf(WindowType.XS, WindowType.SM, WindowType.MD, WindowType.LG, WindowType.XL, WindowType.XXL, WindowType.UL)
}

/**
 * The extension and this function both take a Dp and a WindowType, so they would share a JVM
 * signature; the JvmName keeps the two apart.
 */
@JvmName("isWidthLessThanOrEqualTo")
fun isLessThanOrEqualTo(width: Dp, windowType: WindowType) = width.isLessThanOrEqualTo(windowType)

/**
 * Strict comparison, so no width is greater than UL; XXL matches only widths above 1400.dp.
 */
fun Dp.isGreaterThan(windowType: WindowType) = when (windowType) {
    WindowType.XS -> getWindowType() in listOf(WindowType.SM, WindowType.MD, WindowType.LG, WindowType.XL, WindowType.XXL, WindowType.UL)
    WindowType.SM -> getWindowType() in listOf(WindowType.MD, WindowType.LG, WindowType.XL, WindowType.XXL, WindowType.UL)
    WindowType.MD -> getWindowType() in listOf(WindowType.LG, WindowType.XL, WindowType.XXL, WindowType.UL)
    WindowType.LG -> getWindowType() in listOf(WindowType.XL, WindowType.XXL, WindowType.UL)
    WindowType.XL -> getWindowType() in listOf(WindowType.XXL, WindowType.UL)
    WindowType.XXL -> getWindowType() in listOf(WindowType.UL)
    WindowType.UL -> false
}

/**
 * Every bucket is at least XS, so the XS branch is always true.
 */
fun Dp.isGreaterThanOrEqualTo(windowType: WindowType) = when (windowType) {
    WindowType.XS -> getWindowType() in listOf(WindowType.XS, WindowType.SM, WindowType.MD, WindowType.LG, WindowType.XL, WindowType.XXL, WindowType.UL)
    WindowType.SM -> getWindowType() in listOf(WindowType.SM, WindowType.MD, WindowType.LG, WindowType.XL, WindowType.XXL, WindowType.UL)
    WindowType.MD -> getWindowType() in listOf(WindowType.MD, WindowType.LG, WindowType.XL, WindowType.XXL, WindowType.UL)
    WindowType.LG -> getWindowType() in listOf(WindowType.LG, WindowType.XL, WindowType.XXL, WindowType.UL)
    WindowType.XL -> getWindowType() in listOf(WindowType.XL, WindowType.XXL, WindowType.UL)
    WindowType.XXL -> getWindowType() in listOf(WindowType.XXL, WindowType.UL)
    WindowType.UL -> getWindowType() in listOf(WindowType.UL)
}

/**
 * With no arguments, no bucket can match, so the result is false.
 */
fun Dp.isIn(vararg windowType: WindowType) : Boolean {
    return windowType.contains(getWindowType())
}

/**
 * Null, zero or negative codes give an empty string. Padding only lengthens a code: 42 with width
 * 6 becomes "000042", and a code longer than width stays as it is.
 */
fun formatAccountingCode(accountingCode: Long?, width: Int): String {
    return accountingCode
        ?.takeIf { it > 0L }
        ?.toString()
        ?.padStart(width, '0')
        ?: ""
}

/**
 * Removes a leading "digits - " prefix at the first separator only: "0042 - Cash" becomes "Cash",
 * while "A1 - Cash" is returned trimmed but otherwise unchanged.
 */
fun stripAccountingCodePrefix(name: String): String {
    val text = name.trim()
    val separator = " - "
    val separatorIndex = text.indexOf(separator)
    // A missing separator gives -1, and a separator at position 0 leaves no code before it to
    // strip.
    if (separatorIndex <= 0) return text

    val possibleCode = text.substring(0, separatorIndex).trim()
    return if (
        possibleCode.isNotEmpty() &&
        possibleCode.all(Char::isDigit)
    ) {
        text.substring(separatorIndex + separator.length).trim()
    } else {
        text
    }
}

fun nameWithAccountingCode(name: String, accountingCode: Long?, width: Int): String {
    // Stripping first means a name that already carries a code is not prefixed twice: "000042 -
    // Shop" with code 42 and width 6 stays "000042 - Shop". A blank name shows as "-".
    val displayName = stripAccountingCodePrefix(name).ifBlank { "-" }
    val code = formatAccountingCode(accountingCode, width)
    return if (code.isBlank()) displayName else "$code - $displayName"
}

fun contactDisplayName(name: String, accountingCode: Long?): String {
    // Contacts and products both pad codes to six digits.
    return nameWithAccountingCode(name, accountingCode, width = 6)
}

fun productDisplayName(name: String, accountingCode: Long?): String {
    return nameWithAccountingCode(name, accountingCode, width = 6)
}

fun sourceDisplayName(name: String, accountingCode: Long?): String {
    // Sources pad to four digits, so code 7 becomes "0007 - name".
    return nameWithAccountingCode(name, accountingCode, width = 4)
}

@Composable
fun currencyUnit(currency: Currency): String {
    // The when has no else branch, so any new Currency value must get its own entry here before
    // this compiles.
    return when (currency) {
        Currency.IRR -> stringResource(TextKey.irr)
        Currency.IRT -> stringResource(TextKey.irt)
        Currency.IQD -> stringResource(TextKey.iqd)
        Currency.AFN -> stringResource(TextKey.afn)
        Currency.USD -> stringResource(TextKey.usd)
        Currency.EUR -> stringResource(TextKey.eur)
        Currency.AED -> stringResource(TextKey.aed)
        // The key is try_lira rather than try, because try is a Kotlin keyword.
        Currency.TRY -> stringResource(TextKey.try_lira)
        Currency.OMR -> stringResource(TextKey.omr)
        Currency.QAR -> stringResource(TextKey.qar)
        Currency.KWD -> stringResource(TextKey.kwd)
        Currency.RUB -> stringResource(TextKey.rub)
        Currency.CNY -> stringResource(TextKey.cny)
        Currency.GBP -> stringResource(TextKey.gbp)
        Currency.JPY -> stringResource(TextKey.jpy)
    }
}
