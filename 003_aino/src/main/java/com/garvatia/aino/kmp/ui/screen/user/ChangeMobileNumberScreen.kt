/*
 * Lets a signed-in user replace their mobile number. The screen first works out the current number
 * from its arguments, or failing that from a user-information fetch, and keeps it as the
 * verification country code and phone. The content composable validates the typed number and
 * passes it back, and the screen then sends it to the view model with device info. The change
 * result toggles the button spinner, hands success data to ChangeMobileNumberAction, and maps
 * known error statuses to a field error or a long snackbar.
 */
package com.garvatia.aino.kmp.ui.screen.user

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.DeviceMobile
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.PhoneRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.UserInformationResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.extentions.Result
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.ui.component.AppBarWithCenteredIconContent
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.MyButton
import com.garvatia.aino.kmp.ui.component.PatternFormLayout
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.UserViewModel
import com.garvatia.aino.platform.getDeviceInfo
import com.garvatia.aino.utils.ClientEnvironment
import com.garvatia.aino.utils.TokenManager
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * Dialling prefixes without "+", tried in list order against a stored phone with no country code.
 * The first prefix that matches wins.
 */
private val knownMobileCountryCodes = listOf(
    "964",
    "98",
    "93",
)

/**
 * Keeps the submitted country and phone, and the current number to be verified, in saveable state
 * so they survive recreation. Those state objects are handed to ChangeMobileNumberAction on
 * success rather than their values.
 */
@Composable
fun ChangeMobileNumberScreen(
    currentCountryCode: String = "",
    currentPhone: String = "",
    mainNavController: NavHostController = LocalMainNavController.current,
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    tokenManager: TokenManager = koinInject(),
    viewModel: UserViewModel = koinViewModel()
) {
    val changeMobileNumberData = viewModel.changeMobileNumberData.value
    val userInformationData = viewModel.userInformationData.value

    val isButtonLoading = rememberSaveable { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Plain remember, so this is worked out once per composition entry. The selected country,
    // which starts from it, is saveable.
    val defaultCountryCode = remember { resolveEnabledCountryCode(ClientEnvironment.defaultPhoneCountryCode) }

    // Picks the input mask from the default code only: "93" gets nine digit slots and every other
    // code gets ten.
    val phoneTextField = rememberTextField(
        mask = if (defaultCountryCode == "93") "## ### ####" else "### ### ####"
    )
    val phone = rememberSaveable { mutableStateOf("") }
    val country = rememberSaveable { mutableStateOf(defaultCountryCode) }
    val verificationCountryCode = rememberSaveable { mutableStateOf("") }
    val verificationPhone = rememberSaveable { mutableStateOf("") }
    // Index of the dropdown item whose code is "+" plus the default. If nothing matches,
    // indexOfFirst gives -1, which is clamped to 0 so the first item is selected.
    val dropdownValue = rememberSaveable {
        mutableIntStateOf(
            getCountryCodeItems().indexOfFirst { it.code == "+$defaultCountryCode" }.coerceAtLeast(0)
        )
    }

    // These strings are read during composition, and the result handlers below capture them as
    // plain values.
    val mobileNumberAlreadyRegisteredString = stringResource(TextKey.phone_already_registered)
    val newMobileNumberSameAsCurrentString =
        stringResource(TextKey.new_mobile_number_is_the_same_as_the_current_one)
    val mobileNumberChangeLimitExceededString = stringResource(TextKey.phone_change_limit)
    val verificationSmsLimitExceededString = stringResource(TextKey.sms_rate_limited)
    val verificationCodeSendErrorRetryLaterString = stringResource(TextKey.verification_delivery_failed)
    val invalidReceivedDataString = stringResource(TextKey.received_data_is_not_valid_please_try_again)

    // When the arguments already hold a usable number, this effect fills the verification fields
    // straight from them. It re-runs whenever either argument changes.
    LaunchedEffect(currentCountryCode, currentPhone) {
        resolveMobilePhoneContext(
            countryCode = currentCountryCode,
            phone = currentPhone
        )?.let { (resolvedCountryCode, resolvedPhone) ->
            verificationCountryCode.value = resolvedCountryCode
            verificationPhone.value = resolvedPhone
        }
    }
    // Keyed like the effect above, but it works in the opposite case. User information is fetched
    // only when the arguments cannot be resolved, for example when both are left at their empty
    // defaults.
    LaunchedEffect(currentCountryCode, currentPhone) {
        if (
            resolveMobilePhoneContext(
                countryCode = currentCountryCode,
                phone = currentPhone
            ) == null
        ) {
            viewModel.getUserInformation()
        }
    }
    // Fills the verification fields from the fetched profile. Loading, empty and error states
    // leave them unchanged, so they stay blank if the fetch fails.
    userInformationData.Result { state ->
        when (state) {
            is State.Empty,
            is State.Loading -> {}

            is State.Success -> {
                state.data?.resolveMobilePhoneContext()?.let { (resolvedCountryCode, resolvedPhone) ->
                    verificationCountryCode.value = resolvedCountryCode
                    verificationPhone.value = resolvedPhone
                }
            }

            is State.Error -> {}
        }
    }

    // Drives the submit flow; the spinner is on only from Loading until Success or Error arrives.
    changeMobileNumberData.Result { state ->
        when (state) {
            is State.Empty -> {}
            is State.Loading -> {
                isButtonLoading.value = true
            }

            is State.Success -> {
                isButtonLoading.value = false
                state.data?.let {
                    // Runs the follow-up action in the screen's coroutine scope, passing that
                    // scope in as the receiver of invoke. The action is skipped when the success
                    // payload is null.
                    scope.launch {
                        ChangeMobileNumberAction(
                            data = it,
                            currentVerificationCountryCode = verificationCountryCode,
                            countryCode = country,
                            currentVerificationPhone = verificationPhone,
                            phone = phone,
                            mySnackBar = mySnackBar,
                            invalidReceivedDataString = invalidReceivedDataString,
                            tokenManager = tokenManager,
                            mainNavController = mainNavController
                        ).invoke(this)
                    }
                }
            }

            is State.Error -> {
                isButtonLoading.value = false
                // Only an ErrorThrowable that carries a status is mapped; any other failure just
                // stops the spinner.
                when ((state.error as? ErrorThrowable)?.errorResponse?.status) {
                    // Statuses about the number itself are shown on the input field, and focus
                    // moves there so the user can correct it.
                    StatusResponse.PhoneAlreadyRegistered -> {
                        phoneTextField.error.value = mobileNumberAlreadyRegisteredString
                        phoneTextField.focusRequester.requestFocus()
                    }

                    StatusResponse.MobileNumberUnchanged -> {
                        phoneTextField.error.value = newMobileNumberSameAsCurrentString
                        phoneTextField.focusRequester.requestFocus()
                    }

                    // Statuses about limits or delivery go to a long snackbar and leave the field
                    // untouched.
                    StatusResponse.MobileChangeLimitExceeded -> {
                        mySnackBar.showErrorSnackbar(
                            title = mobileNumberChangeLimitExceededString,
                            duration = StackedSnackbarDuration.Long
                        )
                    }

                    StatusResponse.SendSMSLimited -> {
                        mySnackBar.showErrorSnackbar(
                            title = verificationSmsLimitExceededString,
                            duration = StackedSnackbarDuration.Long
                        )
                    }

                    StatusResponse.SendSMSField -> {
                        mySnackBar.showErrorSnackbar(
                            title = verificationCodeSendErrorRetryLaterString,
                            duration = StackedSnackbarDuration.Long
                        )
                    }

                    else -> {}
                }
            }
        }
    }
    // The submit callback stores the chosen country and number before calling the view model. The
    // success handler then reads those stored values.
    ChangeMobileNumberContent(
        isButtonLoading = isButtonLoading.value,
        phoneTextField = phoneTextField,
        countryCode = country,
        selectedItem = dropdownValue,
        onBackClick = { mainNavController.navigateUp() },
        onChangeMobileNumberClick = { countryCode, number ->
            country.value = countryCode
            phone.value = number
            viewModel.changeMobileNumber(
                PhoneRequest(
                    countryCode,
                    number,
                    getDeviceInfo()
                )
            )
        }
    )
}

/**
 * Stateless form with a title, a country and number input, and a submit button. The defaults
 * compute the same starting country and dropdown index as the screen, so it can be shown on its
 * own, for example in previews.
 */
@Composable
fun ChangeMobileNumberContent(
    isButtonLoading: Boolean = false,
    phoneTextField: FieldStates = rememberTextField(),
    countryCode: MutableState<String> = rememberSaveable {
        mutableStateOf(resolveEnabledCountryCode(ClientEnvironment.defaultPhoneCountryCode))
    },
    selectedItem: MutableIntState = rememberSaveable {
        mutableIntStateOf(
            getCountryCodeItems().indexOfFirst { it.code == "+${resolveEnabledCountryCode(ClientEnvironment.defaultPhoneCountryCode)}" }
                .coerceAtLeast(0)
        )
    },
    onBackClick: () -> Unit = {},
    onChangeMobileNumberClick: (String, String) -> Unit = { _, _ -> }
) {
    // Two messages for the two validation stages: an empty number, and a number of the wrong
    // length.
    val phoneErrorString = stringResource(TextKey.mobile_number_required)
    val phoneErrorFormatString = stringResource(TextKey.mobile_number_length_is_incorrect)
    Scaffold(modifier = Modifier.fillMaxSize()) { _ ->
        Box(modifier = Modifier.fillMaxSize()) {
            // The app bar's back arrow only calls onBackClick; navigation is left to the caller.
            PatternFormLayout(
                topContent = {
                    AppBarWithCenteredIconContent(
                        title = stringResource(TextKey.change_mobile_number),
                        icon = PhosphorIcons.Duotone.DeviceMobile,
                        onBackClick = onBackClick
                    )
                },
                formContent = {
                    Column(
                        modifier = Modifier
                            .width(350.dp)
                            .padding(bottom = 10.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = stringResource(TextKey.new_mobile_number_required),
                            modifier = Modifier.padding(horizontal = 10.dp),
                            color = MaterialTheme.colorScheme.onSurface
                        )
                        Spacer(Modifier.height(10.dp))
                        // The input edits the same countryCode and selectedItem state that the
                        // caller holds, so the caller sees the country choice without a callback.
                        MobileNumberInputField(
                            phoneTextField,
                            countryCode,
                            selectedItem
                        )
                        Spacer(Modifier.height(15.dp))
                        MyButton(
                            Modifier.fillMaxWidth(),
                            Modifier.align(Alignment.CenterHorizontally),
                            text = stringResource(TextKey.submit),
                            textColor = MaterialTheme.colorScheme.onPrimary,
                            isLoading = isButtonLoading,
                            colors = ButtonDefaults.buttonColors(
                                containerColor = MaterialTheme.colorScheme.primary,
                                disabledContainerColor = MaterialTheme.colorScheme.primary.copy(
                                    alpha = 0.8f
                                )
                            )
                        ) {
                            // Checks in two stages: first that a number is present, then its
                            // format for the currently selected country. The callback fires only
                            // when both pass, with the country code and the value from getPhone.
                            if (validateMobilePhone(
                                    phoneTextField, phoneErrorString
                                )
                            ) {
                                val phoneValue =
                                    getPhone(phoneTextField)
                                val validateMobilePhoneFormat = validateMobilePhoneFormat(
                                    phoneTextField, countryCode.value,
                                    phoneErrorFormatString
                                )

                                // A format failure simply does not call back; any message comes
                                // from validateMobilePhoneFormat.
                                if (validateMobilePhoneFormat) {
                                    onChangeMobileNumberClick(
                                        countryCode.value,
                                        phoneValue
                                    )
                                }
                            }
                        }
                    }
                })
        }
    }
}

/**
 * Adapts the profile response, passing phoneNumber as well, so a non-blank national number there
 * is used instead of splitting phone.
 */
private fun UserInformationResponse.resolveMobilePhoneContext(): Pair<String, String>? = resolveMobilePhoneContext(
    countryCode = countryCode,
    phone = phone,
    phoneNumber = phoneNumber
)

/**
 * Splits a stored phone into country code and national number, or returns null when either part is missing.
 */
private fun resolveMobilePhoneContext(
    countryCode: String,
    phone: String,
    phoneNumber: String = ""
): Pair<String, String>? {
    // A leading "+" is stripped from both parts, so "+964…" and "964…" resolve the same way.
    val rawPhoneSource = phone.trim().removePrefix("+")
    val rawCountryCode = countryCode.trim().removePrefix("+")
    // When no country code is stored, one is taken from the known prefix list. For example, phone
    // "+9647701234567" with an empty code gives "964".
    val resolvedCountryCode = rawCountryCode.ifBlank {
        knownMobileCountryCodes.firstOrNull { rawPhoneSource.startsWith(it) }.orEmpty()
    }
    // An explicit phoneNumber wins. Otherwise the resolved country prefix is cut from the phone,
    // or the phone is kept whole if it does not start with that prefix. Continuing the example,
    // this gives "7701234567".
    val resolvedPhoneNumber = phoneNumber
        .trim()
        .ifBlank {
            if (resolvedCountryCode.isNotBlank() && rawPhoneSource.startsWith(resolvedCountryCode)) {
                rawPhoneSource.removePrefix(resolvedCountryCode)
            } else {
                rawPhoneSource
            }
        }
        .removePrefix("0")

    // Both parts are required, so a phone matching no known prefix and having no code yields null.
    // On null the screen fetches user information.
    if (resolvedCountryCode.isBlank() || resolvedPhoneNumber.isBlank()) {
        return null
    }

    return resolvedCountryCode to resolvedPhoneNumber
}

/**
 * Renders the full screen with its default arguments, so the view model and token manager still
 * come from Koin.
 */
@Preview
@Composable
private fun Preview() {
    AinoTheme {
        ChangeMobileNumberScreen()
    }
}
