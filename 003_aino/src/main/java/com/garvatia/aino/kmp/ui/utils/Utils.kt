/*
 * Holds shared helpers for the Compose UI layer: number and date formatting, platform-based layout
 * choices, window-inset padding modifiers, state saving, and form-field and loading-flag updates.
 * The date helpers work together: getDaysUntil and getDateFormatCompose both get localized month
 * and weekday names from rememberDateTextProvider, chosen by the current calendar type. The
 * padding modifiers each choose at most one inset source per edge, and paddingEndPortraitTop
 * combines two of them according to screen orientation. The functions keep no shared state of
 * their own beyond what Compose remembers.
 */
package com.garvatia.aino.kmp.ui.utils

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.captionBar
import androidx.compose.foundation.layout.captionBarPadding
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.displayCutoutPadding
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.DateTextProvider
import com.garvatia.aino.data.model.Language
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.data.model.State
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.ScreenOrientation
import com.garvatia.aino.kmp.ui.theme.LocalCalendar
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.platform.isWasmJsMobileBrowser
import com.garvatia.aino.utils.DateTimeFormat
import com.garvatia.aino.utils.getDateFormat
import com.garvatia.aino.utils.getDateNow

import kotlinx.datetime.DayOfWeek
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.daysUntil

// Groups the digits in threes from the right, separated by commas.
fun Long.numberFormatter(): String {
    val sign = if (this < 0) "-" else ""
    // The sign is taken off before grouping so it never ends up in a group. Example: -1234567
    // becomes "7654321", then "765,432,1", reversed to "1,234,567", and the sign gives
    // "-1,234,567".
    return sign + this.toString().removePrefix("-").reversed().chunked(3).joinToString(",").reversed()
}

fun Map<Filter, FilterMutableItem>.convertFilter(): Map<String, FilterItem> {
    // Keys become their toString() text, so two filters with the same text collapse into one
    // entry, and the later entry wins. Each mutable item is read through .value, so the result is
    // a snapshot of the values at call time.
    return mapKeys { it.key.toString() }
        .mapValues {
            FilterItem(
                it.value.filterType.value,
                it.value.value.value,
                it.value.secondValue.value
            )
        }.toMutableMap()
}

/**
 * A null name returns the default straight away, through a non-local return that the inline
 * runCatching allows. A name that matches no constant makes enumValueOf throw, and that is caught
 * and turned into the default. Matching is case-sensitive.
 */
inline fun <reified T : Enum<T>> enumValueOrDefault(name: String?, default: T): T =
    runCatching { enumValueOf<T>(name ?: return default) }.getOrDefault(default)

inline fun <reified T : Enum<T>> enumValueOrNull(name: String?): T? =
    runCatching { enumValueOf<T>(name ?: return null) }.getOrNull()

/**
 * The web view type falls back to the desktop type unless the caller passes another one. The
 * mobile-browser check runs only when no flag is passed. UNKNOW gets the mobile type.
 */
fun defaultListViewTypeForPlatform(
    platform: Platform,
    mobileViewType: ListViewType = ListViewType.LIST,
    desktopViewType: ListViewType = ListViewType.TABLE,
    wasmJsViewType: ListViewType = desktopViewType,
    wasmJsMobileBrowser: Boolean = isWasmJsMobileBrowser()
): ListViewType = when (platform) {
    Platform.ANDROID, Platform.IOS -> mobileViewType
    Platform.WIN, Platform.MAC, Platform.LINUX -> desktopViewType
    Platform.WEB -> if (wasmJsMobileBrowser) mobileViewType else wasmJsViewType
    Platform.UNKNOW -> mobileViewType
}

/**
 * UNKNOW is false here and also false in isDesktopUiPlatform, so a platform can be neither mobile
 * nor desktop, even though defaultListViewTypeForPlatform treats it as mobile.
 */
fun isMobileUiPlatform(platform: Platform, wasmJsMobileBrowser: Boolean = isWasmJsMobileBrowser()): Boolean =
    platform == Platform.ANDROID || platform == Platform.IOS ||
            (platform == Platform.WEB && wasmJsMobileBrowser)

fun isDesktopUiPlatform(platform: Platform, wasmJsMobileBrowser: Boolean = isWasmJsMobileBrowser()): Boolean =
    when (platform) {
        Platform.ANDROID, Platform.IOS, Platform.UNKNOW -> false
        Platform.WIN, Platform.MAC, Platform.LINUX -> true
        Platform.WEB -> !wasmJsMobileBrowser
    }

@Composable
fun getDaysUntil(
    targetDateTime: LocalDateTime,
    calendarType: CalendarType = LocalCalendar.current
): String {
    val currentDate = getDateNow()
    // This is the signed day difference from today's date. Past dates give a negative number and
    // fall through to the formatted date. For example, -1 or 2 both show DD_MN_YYYY, and only 0
    // and 1 get words.
    val daysRemaining = currentDate.daysUntil(targetDateTime.date)
    val dateTextProvider = rememberDateTextProvider(calendarType)
    return when (daysRemaining) {
        0 -> stringResource(TextKey.today)
        1 -> stringResource(TextKey.tomorrow)
        else -> targetDateTime.getDateFormat(DateTimeFormat.DD_MN_YYYY, calendarType, dateTextProvider)
    }
}

@Composable
fun Modifier.paddingEndPortraitTop(): Modifier {
    val windowSize = LocalWindowSize.current
    // In portrait the top inset is padded as well as the end inset. In landscape only the end side
    // is padded.
    return this.then(
        if (windowSize.screenOrientation == ScreenOrientation.PORTRAIT)
            Modifier.paddingEnd().paddingTop()
        else
            Modifier.paddingEnd()
    )
}

@Composable
@JvmName("paddingEndPortraitTopOf")
fun paddingEndPortraitTop(modifier: Modifier): Modifier = modifier.paddingEndPortraitTop()

@Composable
fun Modifier.paddingTop(): Modifier {
    return this.then(
        when {
            // Status-bar padding takes priority over the caption bar, and only one of the two is
            // ever applied.
            WindowInsets.statusBars.asPaddingValues().calculateTopPadding() > 0.dp -> {
                Modifier.statusBarsPadding()
            }

            WindowInsets.captionBar.asPaddingValues().calculateTopPadding() > 0.dp -> Modifier.captionBarPadding()
            else -> Modifier
        }
    )
}

@Composable
fun Modifier.paddingBottom(): Modifier {
    // The IME padding is chained after the navigation-bar choice in every case. Compose consumes
    // insets that are already padded, so the keyboard padding does not add the navigation-bar
    // height a second time.
    return this.then(
        if (WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding() > 0.dp) {
            Modifier.navigationBarsPadding()
        } else {
            Modifier
        }).imePadding()
}

@Composable
fun Modifier.paddingStart(): Modifier {
    return this.then(
        when {
            // The start edge follows the layout direction, so in right-to-left layouts this checks
            // the right side. A navigation bar there wins over a display cutout.
            // navigationBarsPadding pads every side the bar covers, not just this one.
            WindowInsets.navigationBars.asPaddingValues().calculateStartPadding(LocalLayoutDirection.current) > 0.dp -> Modifier.navigationBarsPadding()
            WindowInsets.displayCutout.asPaddingValues()
                .calculateStartPadding(LocalLayoutDirection.current) > 0.dp -> Modifier.displayCutoutPadding()

            else -> Modifier
        }
    )
}

@Composable
fun Modifier.paddingEnd(): Modifier {
    return this.then(
        when {
            // This mirrors paddingStart for the end edge, with the same priority of navigation bar
            // over display cutout.
            WindowInsets.navigationBars.asPaddingValues().calculateEndPadding(LocalLayoutDirection.current) > 0.dp -> Modifier.navigationBarsPadding()
            WindowInsets.displayCutout.asPaddingValues()
                .calculateEndPadding(LocalLayoutDirection.current) > 0.dp -> Modifier.displayCutoutPadding()

            else -> Modifier
        }
    )
}

@Composable
fun rememberStroke(
    width: Dp,
    cap: StrokeCap = StrokeCap.Round
): Stroke {
    val density = LocalDensity.current
    // Density is a key, so the pixel width is computed again when density changes. Example: 2.dp
    // at density 3 gives a 6f stroke.
    return remember(width, cap, density) {
        with(density) { Stroke(width = width.toPx(), cap = cap) }
    }
}

@Composable
fun LocalDateTime?.getDateFormatCompose(
    format: DateTimeFormat,
    calendarType: CalendarType = LocalCalendar.current
): String {
    val dateTextProvider = rememberDateTextProvider(calendarType)
    return this.getDateFormat(format, calendarType, dateTextProvider)
}

@Composable
fun rememberDateTextProvider(calendarType: CalendarType): DateTextProvider {
    // The weekday map and month list are rebuilt on every composition. remember compares keys by
    // equality, so unchanged strings keep the same provider instance.
    val weekdayMap = mapOf(
        DayOfWeek.SATURDAY to stringResource(TextKey.saturday),
        DayOfWeek.SUNDAY to stringResource(TextKey.sunday),
        DayOfWeek.MONDAY to stringResource(TextKey.monday),
        DayOfWeek.TUESDAY to stringResource(TextKey.tuesday),
        DayOfWeek.WEDNESDAY to stringResource(TextKey.wednesday),
        DayOfWeek.THURSDAY to stringResource(TextKey.thursday),
        DayOfWeek.FRIDAY to stringResource(TextKey.friday),
    )
    // This calendar choice must match the calendarType passed to getDateFormat, or the month names
    // will belong to the wrong calendar. Each list holds exactly 12 names in calendar order.
    val monthNames = when (calendarType) {
        CalendarType.JALALI -> listOf(
            stringResource(TextKey.farvardin),
            stringResource(TextKey.ordibehesht),
            stringResource(TextKey.khordad),
            stringResource(TextKey.tir),
            stringResource(TextKey.mordad),
            stringResource(TextKey.shahrivar),
            stringResource(TextKey.mehr),
            stringResource(TextKey.aban),
            stringResource(TextKey.azar),
            stringResource(TextKey.dey),
            stringResource(TextKey.bahman),
            stringResource(TextKey.esfand),
        )

        CalendarType.GREGORIAN -> listOf(
            stringResource(TextKey.january),
            stringResource(TextKey.february),
            stringResource(TextKey.march),
            stringResource(TextKey.april),
            stringResource(TextKey.may),
            stringResource(TextKey.june),
            stringResource(TextKey.july),
            stringResource(TextKey.august),
            stringResource(TextKey.september),
            stringResource(TextKey.october),
            stringResource(TextKey.november),
            stringResource(TextKey.december),
        )
    }
    return remember(calendarType, monthNames, weekdayMap) {
        DateTextProvider(
            { month ->
                // Months are 1-based; out-of-range values are clamped to the list.
                monthNames[(month - 1).coerceIn(0, monthNames.lastIndex)]
            },
            { day -> weekdayMap[day] ?: day.name }
        )
    }
}

fun getLanguage(lang: Language): Triple<String, String, String> {
    // Each triple holds a language code, a script code and a region code for the app's language.
    return when (lang) {
        Language.FA -> Triple("fa", "Arab", "IR")
        Language.CKB -> Triple("ckb", "Arab", "IQ")
        Language.AR -> Triple("ar", "Arab", "IQ")
        Language.EN -> Triple("en", "Latn", "US")
    }
}

/**
 * The list is saved as a plain List<Long> and restored into a new snapshot list. State is
 * therefore kept across saves, but the object's identity is not.
 */
fun idSaver(): Saver<SnapshotStateList<Long>, *> = listSaver(
    save = { it.toList() },
    restore = { mutableStateListOf<Long>().also { list -> list.addAll(it) } }
)

fun FieldStates.clearField() {
    // An empty TextFieldValue also puts the cursor at position 0.
    textField.value = TextFieldValue()
    error.value = ""
}

fun FieldStates.updateText(text: String) {
    // The selection collapses at the end of the new text, so the cursor follows what was typed.
    // For "abc" it sits at 3.
    val cursorPosition = TextRange(text.length)
    textField.value = TextFieldValue(text = text, selection = cursorPosition)
    error.value = ""
}

inline fun <T> MutableState<Boolean>.handleState(
    state: State<T>,
    onSuccess: (State.Success<T>) -> Unit = {},
    onError: (State.Error) -> Unit = {},
    onEmpty: () -> Unit = {}
) {
    // The receiver is a loading flag. It is true only for Loading, and it is set before any
    // callback runs, so callbacks already see the updated flag. Loading invokes no callback.
    when (state) {
        is State.Success -> {
            value = false
            onSuccess.invoke(state)
        }

        is State.Error -> {
            value = false
            onError.invoke(state)
        }

        State.Loading -> {
            value = true
        }

        State.Empty -> {
            value = false
            onEmpty.invoke()
        }
    }
}
