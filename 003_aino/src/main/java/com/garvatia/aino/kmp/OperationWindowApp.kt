package com.garvatia.aino.kmp

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.Currency
import com.garvatia.aino.data.model.Language
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.navigation.navgraph.OperationFlowNavHost
import com.garvatia.aino.kmp.ui.model.AppThemeOption
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.utils.ClientEnvironment
import com.garvatia.aino.utils.toDate
import kotlinx.datetime.LocalDate
import org.koin.compose.koinInject

/**
 * Reads six stored preferences as Compose state, turns each into a typed value, and wraps the
 * operation flow navigation in a theme built from them, so any change to a stored value recomposes
 * the window with it.
 */
@Composable
fun OperationWindowApp(
    initialRoute: Routes,
    onCloseRequest: () -> Unit,
    preferencesHelper: PreferencesHelper = koinInject()
) {
    val defaultLanguage = ClientEnvironment.defaultLanguage
    val defaultCalendar = ClientEnvironment.defaultCalendarType
    val defaultCurrency = ClientEnvironment.defaultCurrency
    // Each collectAsState starts from the same fallback given to getString, so the first frame
    // renders with defaults until the stored value is emitted.
    val languageRaw by preferencesHelper.getString("language", defaultLanguage.name).collectAsState(defaultLanguage.name)
    val themeRaw by preferencesHelper.getString("app_theme", AppThemeOption.AUTO.preferenceValue).collectAsState(AppThemeOption.AUTO.preferenceValue)
    val calendarRaw by preferencesHelper.getString("calendar", defaultCalendar.name).collectAsState(defaultCalendar.name)
    val currencyRaw by preferencesHelper.getString("currency", defaultCurrency.name).collectAsState(defaultCurrency.name)
    // An empty string stands for "no date stored" and is later turned into null instead of being
    // parsed.
    val fySRaw by preferencesHelper.getString("financial_year_start_date", "").collectAsState("")
    val fyERaw by preferencesHelper.getString("financial_year_end_date", "").collectAsState("")

    // remember keyed on the raw string reparses only when that string changes; a blank or unknown
    // name, such as "XYZ", gives the ClientEnvironment default.
    val language = remember(languageRaw) { languageRaw.toEnumOrDefault(defaultLanguage) }
    val calendar = remember(calendarRaw) { calendarRaw.toEnumOrDefault(defaultCalendar) }
    val currency = remember(currencyRaw) { currencyRaw.toEnumOrDefault(defaultCurrency) }
    // A blank value gives null, so AinoTheme gets no financial year start; non-blank text is
    // handed to toDate.
    val financialYearStart: LocalDate? = remember(fySRaw) { if (fySRaw.isNotBlank()) fySRaw.toDate() else null }
    val financialYearEnd: LocalDate? = remember(fyERaw) { if (fyERaw.isNotBlank()) fyERaw.toDate() else null }
    val theme = remember(themeRaw) { AppThemeOption.fromPreference(themeRaw) }
    // AUTO follows the system dark mode setting on each recomposition, while DARK and LIGHT ignore
    // it.
    val isDarkTheme = when (theme) {
        AppThemeOption.DARK -> true
        AppThemeOption.LIGHT -> false
        AppThemeOption.AUTO -> isSystemInDarkTheme()
    }

    AinoTheme(
        darkTheme = isDarkTheme,
        language = language,
        calendarType = calendar,
        currency = currency,
        financialYearStartDate = financialYearStart,
        financialYearEndDate = financialYearEnd
    ) {
        // The navigation host starts at the caller's initialRoute, and the caller's close callback
        // is passed through as onExit.
        OperationFlowNavHost(
            initialRoute = initialRoute,
            onExit = onCloseRequest,
            closeWhenStartDestinationIsPopped = true
        )
    }
}

// Falls back to the default when the stored name is blank or not a valid constant.
private inline fun <reified T : Enum<T>> String.toEnumOrDefault(default: T): T =
    if (isBlank()) default else runCatching { enumValueOf<T>(this) }.getOrDefault(default)
