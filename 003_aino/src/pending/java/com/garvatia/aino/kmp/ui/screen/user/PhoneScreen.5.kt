package com.garvatia.aino.kmp.ui.screen.user

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.MyButton
import com.garvatia.aino.kmp.ui.utils.stringResource

// Body of the phone content: the phone input field, the sign-in button and
// the terms text with its links.
@Composable
internal fun ColumnScope.PhoneContentBody(
    phoneTextField: FieldStates,
    countryCode: MutableState<String>,
    selectedItem: MutableIntState,
    isButtonLoading: Boolean,
    onSingInClick: (countryCode: String, phone: String) -> Unit,
    phoneErrorString: String,
    phone: MutableState<String>,
    phoneErrorFormatString: String,
) {
    Column(
        modifier = Modifier.fillMaxSize().padding(horizontal = 30.dp).padding(top = 15.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // A fixed width keeps the form narrow on wide screens. Children start-align, except the
        // button, which centers itself.
        Column(
            modifier = Modifier
                .width(350.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            Text(
                stringResource(TextKey.mobile_number_required),
                Modifier.padding(horizontal = 10.dp, vertical = 0.dp),
                color = MaterialTheme.colorScheme.onSurface,
            )

            Spacer(Modifier.height(10.dp))

            MobileNumberInputField(phoneTextField, countryCode, selectedItem = selectedItem)

            Spacer(Modifier.height(10.dp))

            MyButton(
                modifier = Modifier.align(Alignment.CenterHorizontally),
                text = stringResource(TextKey.log_in_sign_up),
                textColor = MaterialTheme.colorScheme.onPrimary,
                isLoading = isButtonLoading,
                buttonColor = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    disabledContainerColor = MaterialTheme.colorScheme.primary.copy(
                        alpha = 0.8f
                    ),
                ),
                onClick = {
                    if (validateMobilePhone(
                            phoneTextField,
                            phoneErrorString,
                        )
                    ) {
                        // The phone state is set as soon as the field passes the first check, so
                        // it holds the new number even when the format check below then fails.
                        phone.value = getPhone(phoneTextField)
                        // The format check reads the country code at click time, so a changed
                        // country is checked against the number already typed.
                        if (validateMobilePhoneFormat(
                                textFieldData = phoneTextField,
                                countryCode = countryCode.value,
                                error = phoneErrorFormatString
                            )
                        ) {
                            // Sign-in runs only when both checks pass, and it gets the same
                            // country code and number that were just validated.
                            onSingInClick(countryCode.value, phone.value)
                        }
                    }
                })

            Spacer(Modifier.height(20.dp))

            // The sentence is put together from separate translated keys in a fixed order:
            // agreement text, privacy link, "and", terms link, period. Each translation has to
            // read correctly in that order.
            val annotatedString = buildAnnotatedString {
                withStyle(
                    style = SpanStyle(
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 12.sp,
                        fontFamily = MaterialTheme.typography.bodySmall.fontFamily
                    )
                ) {
                    append(stringResource(TextKey.terms_agreement))
                }

                // When the span is tapped, the Url annotation opens this address through the
                // platform's URI handler. The link style keeps the size and font of the plain
                // spans and adds primary color and an underline.
                withLink(
                    LinkAnnotation.Url(
                        url = "https://vendor.example/privacy_policy",
                        styles = TextLinkStyles(
                            style = SpanStyle(
                                color = MaterialTheme.colorScheme.primary,
                                fontSize = 12.sp,
                                fontFamily = MaterialTheme.typography.bodySmall.fontFamily,
                                textDecoration = TextDecoration.Underline
                            )
                        )
                    )
                ) {
                    append(stringResource(TextKey.privacy_policy))
                }

                withStyle(
                    style = SpanStyle(
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 12.sp,
                        fontFamily = MaterialTheme.typography.bodySmall.fontFamily
                    )
                ) {
                    append(stringResource(TextKey.and))
                }

                withLink(
                    LinkAnnotation.Url(
                        url = "https://vendor.example/terms_and_conditions",
                        styles = TextLinkStyles(
                            style = SpanStyle(
                                color = MaterialTheme.colorScheme.primary,
                                fontSize = 12.sp,
                                fontFamily = MaterialTheme.typography.bodySmall.fontFamily,
                                textDecoration = TextDecoration.Underline
                            )
                        )
                    )
                ) {
                    append(stringResource(TextKey.terms_and_conditions))
                }

                withStyle(
                    style = SpanStyle(
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 12.sp,
                        fontFamily = MaterialTheme.typography.bodySmall.fontFamily
                    )
                ) {
                    append(stringResource(TextKey.period))
                }
            }

            // With fillMaxWidth the text takes the whole 350dp column, so TextAlign.Center centers
            // it within the form rather than hugging the start edge.
            Text(
                text = annotatedString,
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
                lineHeight = 22.sp,
            )
        }
    }

}
