package com.garvatia.aino.kmp.extentions

import java.text.DecimalFormat

/**
 * An amount with thousands separators and at most two decimals, e.g. 1250000.5 -> "1,250,000.5".
 */
fun Double.formatString(): String = DecimalFormat("#,##0.##").format(this)

/**
 * A date whose text starts with a four-digit year keeps only the year's last two digits, e.g.
 * "1403/05/12" -> "03/05/12"; any other text is returned as it is.
 */
fun String.replaceYearWithTwoDigits(): String = replace(Regex("^\\d{2}(\\d{2})(?=\\D)"), "$1")
