package com.garvatia.aino.kmp.ui.screen.user

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.Language
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.PatternFormLayout
import com.garvatia.aino.kmp.ui.component.Spinner
import com.garvatia.aino.kmp.ui.model.CountryCode
import com.garvatia.aino.kmp.ui.theme.icon.ir
import kotlinx.coroutines.CoroutineScope

// Content of the phone screen: the intro pager and the phone form inside a pattern layout.
@Composable
private fun PhoneContentBody(
    language: Language,
    onLanguageChange: (Language) -> Unit,
    pagerState: PagerState,
    pageCount: Int,
    pagerStateScope: CoroutineScope,
    phoneTextField: FieldStates,
    countryCode: MutableState<String>,
    selectedItem: MutableIntState,
    isButtonLoading: Boolean,
    onSingInClick: (String, String) -> Unit,
    phoneErrorString: String,
    phone: MutableState<String>,
    phoneErrorFormatString: String,
    padding: PaddingValues
) {
    Box(
        modifier = androidx.compose.ui.Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // The pager area has a fixed 280.dp height whatever the page content.
        PatternFormLayout(
            null,
            introContent = {
                PhoneIntroContent(
                    language,
                    onLanguageChange,
                    pagerState,
                    pageCount,
                    pagerStateScope,
                    this
                )
            },
            formContent = {
                PhoneFormContent(
                    phoneTextField,
                    countryCode,
                    selectedItem,
                    isButtonLoading,
                    onSingInClick,
                    phoneErrorString,
                    phone,
                    phoneErrorFormatString,
                    this
                )
            },
            pagerContentHeight = 280.dp,
        )
    }
}

// Country code selector shown in front of the mobile number field.
@Composable
private fun CountryCodeSelector(
    isReadOnly: Boolean,
    selectedItem: MutableIntState,
    phoneTextField: FieldStates,
    countryCode: MutableState<String>
) {
    Row {
        // Selection is disabled in read-only mode. The shown item follows selectedItem's index.
        Spinner(
            Modifier.pointerHoverIcon(PointerIcon.Hand).heightIn(min = 40.dp).width(90.dp),
            Modifier.wrapContentSize(),
            !isReadOnly,
            countryCodeItems,
            selectedItem.intValue,
            { item: CountryCode, index: Int ->
                selectedItem.intValue = index
                // Changing the country clears the number typed so far
                phoneTextField.textField.value = phoneTextField.textField.value.copy(text = "")
                // Maps the item id, not its list position, to the dialing code and mask. Any other
                // id leaves both unchanged, while the number is still cleared.
                when (item.id) {
                    // The code is stored without the leading "+" that the item title shows.
                    1 -> {
                        countryCode.value = "98"
                        // Ten # slots for this code; the id 3 mask below has nine.
                        phoneTextField.mask.value = "### ### ####"
                    }
                    2 -> {
                        countryCode.value = "964"
                        phoneTextField.mask.value = "### ### ####"
                    }
                    3 -> {
                        countryCode.value = "93"
                        phoneTextField.mask.value = "## ### ####"
                    }
                    else -> {}
                }
            },
            { item, _ ->
                Text(item.title)
            },
            { item, _ ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // No content description, because the title text next to the flag already
                    // names the item.
                    Image(imageVector = item.iconRes, contentDescription = null)
                    Text(item.title)
                }
            }
        )
        // Keeps a 10.dp gap between the selector and the number field that follows it.
        Spacer(Modifier.width(10.dp))
    }
}

/**
 * Copies the given value rather than the field's current one, so only the text is emptied and the
 * rest of that value is kept.
 */
private fun clearPhoneText(phoneTextField: FieldStates, value: TextFieldValue) {
    phoneTextField.textField.value = value.copy(text = "")
}

/**
 * Spinner indexes refer to positions in this list, and selectedItem stores that index. The id
 * field is what picks the code and mask.
 */
private val countryCodeItems = listOf(
    CountryCode(id = 1, title = "+98", iconRes = ir)
)
