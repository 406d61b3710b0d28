/*
 * Sets up the app-wide theme root. Composition locals carry language, layout direction, colors,
 * window size and orientation, snackbar state, calendar, currency and financial-year bounds to
 * everything inside AinoTheme. AinoTheme measures the available space, provides those locals, then
 * builds a Material expressive theme from a seed color. It wraps the caller's content in a
 * dropdown menu host with a snackbar overlay. The language is also pushed to the platform in an
 * effect keyed on it.
 */
package com.garvatia.aino.kmp.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialExpressiveTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.Currency
import com.garvatia.aino.data.model.Language
import com.garvatia.aino.kmp.ui.component.IosDropdownMenuHost
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarOverlay
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.component.snackbar.rememberStackedSnackbarHostState
import com.garvatia.aino.kmp.ui.model.ScreenOrientation
import com.garvatia.aino.kmp.ui.model.WindowsSize
import com.garvatia.aino.platform.ChangeBarsMode
import com.garvatia.aino.platform.setLanguage
import com.garvatia.aino.utils.ClientEnvironment
import com.materialkolor.dynamiccolor.ColorSpec
import com.materialkolor.rememberDynamicColorScheme
import kotlinx.datetime.LocalDate

val LocalColorScheme = staticCompositionLocalOf { CustomColor() }
/**
 * The alias points to the same local object; the JvmName on its getter keeps it from clashing on
 * the JVM with the capitalized property's getter of the same name.
 */
@get:JvmName("localColorSchemeAlias")
val localColorScheme = LocalColorScheme
val LocalWindowSize = staticCompositionLocalOf { WindowsSize() }
@get:JvmName("localWindowSizeAlias")
val localWindowSize = LocalWindowSize
/**
 * There is no default, so reading this outside AinoTheme throws; only content composed inside the
 * provider can post snackbars.
 */
val LocalSnackBarHostState = staticCompositionLocalOf<StackedSnakbarHostState> { error("No SnackBarHostState provided") }
@get:JvmName("localSnackBarHostStateAlias")
val localSnackBarHostState = LocalSnackBarHostState
val LocalCalendar = staticCompositionLocalOf { ClientEnvironment.defaultCalendarType }
val LocalCurrency = staticCompositionLocalOf { ClientEnvironment.defaultCurrency }
val LocalLanguage = staticCompositionLocalOf { ClientEnvironment.defaultLanguage }
/**
 * Null means no financial year bounds were supplied, and readers must handle that case.
 */
val LocalFinancialYearStartDate = staticCompositionLocalOf<LocalDate?> { null }
val LocalFinancialYearEndDate = staticCompositionLocalOf<LocalDate?> { null }
@Composable
fun AinoTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    language: Language = ClientEnvironment.defaultLanguage,
    calendarType: CalendarType = ClientEnvironment.defaultCalendarType,
    currency: Currency = ClientEnvironment.defaultCurrency,
    financialYearStartDate: LocalDate? = null,
    financialYearEndDate: LocalDate? = null,
    content: @Composable() () -> Unit,
    ) {
    // Keyed on language, so the platform call runs on first composition and again only when the
    // language changes, not on every recomposition.
    LaunchedEffect(language) {
        setLanguage(language)
    }

    // This scheme only feeds LocalColorScheme; Material components get the generated scheme built
    // further down.
    val colorScheme =  if (darkTheme) darkColorScheme else lightColorScheme
    // One remembered state, limited to a stack of 3, is shared by the local and the overlay, so
    // snackbars posted anywhere inside land in the same stack.
    val snackBarHostState = rememberStackedSnackbarHostState(maxStack = 3)

    ChangeBarsMode(darkTheme = darkTheme)
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // English gets left-to-right and every other language right-to-left. Orientation examples:
        // 900x400 dp is landscape (width over 840), 400x800 is portrait, and 600x600 is landscape
        // because width equals height.
        CompositionLocalProvider(
            LocalLanguage provides language,
            LocalLayoutDirection provides if (language == Language.EN) LayoutDirection.Ltr else LayoutDirection.Rtl,
            LocalColorScheme provides colorScheme,
            LocalWindowSize provides WindowsSize(
                width = minWidth,
                height = minHeight,
                // Portrait only for narrow windows that are taller than wide
                screenOrientation = if (minWidth > 840.dp || minWidth >= minHeight) ScreenOrientation.LANDSCAPE else ScreenOrientation.PORTRAIT
            ),
            LocalSnackBarHostState provides snackBarHostState,
            LocalCalendar provides calendarType,
            LocalCurrency provides currency,
            LocalFinancialYearStartDate provides financialYearStartDate,
            LocalFinancialYearEndDate provides financialYearEndDate,
        ) {
            Box(modifier = Modifier.fillMaxSize()) {
                // Material components read this scheme, generated from colorPrimary and the dark
                // flag, rather than the custom scheme above.
                val dynamicSchemeColor = rememberDynamicColorScheme(
                   seedColor = colorPrimary,
                   isDark = darkTheme,
                   isAmoled = true,
                   specVersion = ColorSpec.SpecVersion.SPEC_2021
                )

                MaterialExpressiveTheme(
                    colorScheme = dynamicSchemeColor,
                    typography = typography(language == Language.EN),
                    content = {
                        IosDropdownMenuHost (
                            modifier = Modifier.fillMaxSize()
                        ){
                            content()
                            // Placed after the content inside the host, so the overlay is drawn
                            // above it.
                            StackedSnackbarOverlay(snackBarHostState)
                        }

                    },
                )
            }
        }
    }
}
