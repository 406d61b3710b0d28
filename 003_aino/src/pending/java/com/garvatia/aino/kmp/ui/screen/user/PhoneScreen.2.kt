package com.garvatia.aino.kmp.ui.screen.user

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import com.garvatia.aino.data.model.Language
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.garvatia.aino.kmp.ui.model.CountryCode
import com.garvatia.aino.kmp.ui.theme.icon.ir
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.utils.ClientEnvironment

/**
 * With a single entry, the fallback index 0 always points to "+98".
 */
private val countryCodeItems = listOf(
    CountryCode(1, "+98", ir)
)

@Composable
fun PhoneContent(
    isButtonLoading: Boolean = false,
    language: Language? = ClientEnvironment.defaultLanguage,
    onLanguageChange: (Language) -> Unit = {},
    onSingInClick: (String, String) -> Unit = { _, _ -> },
) {
    // Resolved once and kept across recompositions, so the mask and initial states share one
    // value.
    val defaultCountryCode = remember {
        resolveEnabledCountryCode(ClientEnvironment.defaultPhoneCountryCode)
    }
    // The mask follows the default code only, not later changes to countryCode: "93" gives a
    // 9-digit mask and any other code a 10-digit one.
    val phoneTextField = rememberTextField(mask = if (defaultCountryCode == "93") "## ### ####" else "### ### ####")
    val phone = rememberSaveable { mutableStateOf("") }
    // Starts from the resolved default and survives recreation through rememberSaveable.
    val countryCode = rememberSaveable { mutableStateOf(defaultCountryCode) }
    // Index of the default country code in the list, falling back to the first item
    val selectedItem = rememberSaveable {
        // Codes are kept without "+" and list entries carry it, so "98" is matched as "+98". No
        // match gives -1, which is coerced to 0.
        mutableIntStateOf(countryCodeItems.indexOfFirst { it.code == "+$defaultCountryCode" }.coerceAtLeast(0))
    }

    val pageCount = 6
    // The lambda always reports 6 pages, matching the count passed to the body.
    val pagerState = rememberPagerState(pageCount = { pageCount })
    val pagerStateScope = rememberCoroutineScope()

    val phoneErrorString = stringResource(TextKey.mobile_number_required)
    val phoneErrorFormatString = stringResource(TextKey.mobile_number_length_is_incorrect)

    Scaffold(modifier = Modifier.fillMaxSize()) { paddingValues ->
        PhoneContentBody(
            language = language,
            onLanguageChange = onLanguageChange,
            pagerState = pagerState,
            pageCount = pageCount,
            pagerStateScope = pagerStateScope,
            phoneTextField = phoneTextField,
            countryCode = countryCode,
            selectedItem = selectedItem,
            isButtonLoading = isButtonLoading,
            onSingInClick = onSingInClick,
            phoneErrorString = phoneErrorString,
            phone = phone,
            phoneErrorFormatString = phoneErrorFormatString,
            paddingValues = paddingValues,
        )
    }
}

@Composable
fun MobileNumberInputField(
    phoneTextField: FieldStates,
    countryCode: MutableState<String>,
    selectedItem: MutableIntState,
    modifier: Modifier = Modifier,
    placeholder: String? = stringResource(TextKey.mobile_number),
    isReadOnly: Boolean = false,
    isClearable: Boolean = true,
) {
    // Phone numbers are always laid out left to right
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        MobileNumberInputFieldContent(
            modifier = modifier,
            phoneTextField = phoneTextField,
            isReadOnly = isReadOnly,
            isClearable = isClearable,
            placeholder = placeholder,
            countryCode = countryCode,
            selectedItem = selectedItem
        )
    }
}
