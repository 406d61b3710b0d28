/*
 * Lists the layouts into which getDateFormat renders a date or date-time.
 */
package com.garvatia.aino.utils

/**
 * All possible date/time formats.
 */
enum class DateTimeFormat {
    YYYY_MM_DD,
    DD_MN_YYYY,
    DN_DD_MN_YYYY,
    DN_DD_MN,

    YYYY_MM_DD_HH_MM,
    DD_MN_YYYY_HH_MM,
    DN_DD_MN_YYYY_HH_MM,

    YYYY_MM_DD_HH_MM_SS,
}
