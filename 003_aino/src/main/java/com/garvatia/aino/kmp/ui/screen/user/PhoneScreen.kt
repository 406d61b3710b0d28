/*
 * Builds the phone number entry screen that starts sign-in. The screen has an onboarding pager
 * with a language picker on top and a country code plus number form below. PhoneScreen connects
 * the form to UserViewModel and turns each State of the phone result into loading, navigation or
 * error handling. It also saves the submitted code and number for the next step. PhoneContent and
 * its private body composables own the field, mask and pager state and pass them down as
 * MutableState objects, so the selector, the text field and the submit button all read and write
 * the same values. The validation helpers set the field's error text and focus, and both must
 * pass, in order, before the sign-in callback runs.
 */
package com.garvatia.aino.kmp.ui.screen.user

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.navigation.NavHostController
import com.garvatia.aino.data.model.ApiTokenResponse
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.PhoneRequest
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.Language
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.CountryCode
import com.garvatia.aino.kmp.ui.theme.icon.Ir
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.kmp.ui.viewmodel.UserViewModel
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.utils.ClientEnvironment
import com.garvatia.aino.utils.LanguageStore
import com.garvatia.aino.utils.TokenManager
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.garvatia.aino.kmp.ui.utils.stringResource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import kotlin.text.isBlank
import kotlin.text.trim
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Button
import kotlinx.coroutines.CoroutineScope
import androidx.compose.material3.Text
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import com.garvatia.aino.kmp.ui.component.MyButton
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.ui.text.input.TextFieldValue
import com.garvatia.aino.kmp.ui.component.PatternFormLayout
import com.garvatia.aino.kmp.ui.component.Spinner
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.text.selection.DisableSelection
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Icon
import androidx.compose.material3.MenuDefaults
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDirection
import com.garvatia.aino.kmp.ui.component.CustomTextField
import androidx.compose.foundation.layout.RowScope
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Fill
import com.adamglin.phosphoricons.fill.CaretDown
import com.garvatia.aino.platform.getFontRegular
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialShapes
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.toShape
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.ChartLineUp
import com.adamglin.phosphoricons.duotone.Devices
import com.adamglin.phosphoricons.duotone.Invoice
import com.adamglin.phosphoricons.duotone.Package
import com.adamglin.phosphoricons.duotone.User
import com.garvatia.aino.kmp.ui.component.RebuildingSaketSquiggles
import com.garvatia.aino.kmp.ui.component.ScrollColumn
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import com.garvatia.aino.kmp.ui.theme.icon.IcAinoLogoWhite
import androidx.compose.ui.tooling.preview.Preview
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.utils.rememberIconPalette
import com.garvatia.aino.platform.getDeviceInfo
import com.garvatia.aino.platform.getFontSemiBold

/**
 * Only the country code entries listed here can be picked in the selector or matched by
 * resolveEnabledCountryCode. Each code keeps its leading plus sign, which callers strip or add
 * when comparing it with the bare digits used elsewhere.
 */
private val countryCodeItems = listOf(
    CountryCode(1, "+98", Ir)
)

/**
 * Exposes the same private list the selector uses, so callers see exactly the codes offered on
 * this screen.
 */
fun getCountryCodeItems(): List<CountryCode> = countryCodeItems

/**
 * Returns the bare digits of an enabled country code. With " +98 " the input is trimmed and
 * stripped to "98", which matches the "+98" entry and is returned as "98". An unknown code such as
 * "964" falls back to the first list entry, and the literal "98" is reached only when the list has
 * no entries.
 */
fun resolveEnabledCountryCode(defaultCountryCode: String): String {
    // Trimming must come before removing the prefix: a space in front of the plus sign would
    // otherwise leave the plus in place, and no entry would match.
    val normalizedDefault = defaultCountryCode.trim().removePrefix("+")

    return countryCodeItems.firstOrNull { item ->
        item.code.removePrefix("+") == normalizedDefault
    }?.code?.removePrefix("+")
        ?: countryCodeItems.firstOrNull()?.code?.removePrefix("+")
        ?: "98"
}

/**
 * Stateful entry point that injects its collaborators from Koin and composition locals, so callers
 * can pass their own instances. It reads the view model's phone result on every recomposition and
 * hands all rendering to PhoneContent.
 */
@Composable
fun PhoneScreen(
    viewModel: UserViewModel = koinViewModel(),
    preferencesHelper: PreferencesHelper = koinInject(),
    tokenManager: TokenManager = koinInject(),
    mainNavController: NavHostController = LocalMainNavController.current,
    languageStore: LanguageStore = koinInject(),
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current
) {
    val phoneData = viewModel.phoneData
    // Holds the country code and number that were last submitted, not the live field text. Both
    // are written in the sign-in callback and later handed to the verification or password step,
    // and rememberSaveable keeps them across configuration changes.
    val countryCode = rememberSaveable { mutableStateOf("") }
    val phone = rememberSaveable { mutableStateOf("") }
    val defaultLanguage = remember { Language.FA }
    // The stored language name is collected as Compose state with the default name as its initial
    // value, so the first frame shows the default before the preference is read.
    val lang = preferencesHelper.getString("language", defaultLanguage.name)
        .collectAsState(defaultLanguage.name).value

    // Keyed by the preference value, so a newly stored language creates a fresh state resolved
    // through ClientEnvironment instead of keeping the older saved value.
    val language = rememberSaveable(lang) {
        mutableStateOf(
            ClientEnvironment.resolveLanguage(lang, defaultLanguage)
        )
    }

    // Drives the button's loading indicator; only onPhoneResult sets or clears it, in response to
    // the states the view model emits.
    val isButtonLoading = rememberSaveable { mutableStateOf(false) }

    // Tied to this composition, so the navigation and language coroutines launched on it are
    // cancelled when the screen leaves composition.
    val authScope = rememberCoroutineScope()

    val state = phoneData.value
    val screenHelper = koinInject<ScreenHelper>()
    val rootNavController = LocalRootNavController.current
    val snackBar = LocalSnackBarHostState.current
    // An error that is not an ErrorThrowable, or that carries no errorResponse, still becomes an
    // unknown-status response. This way the handler and the message below always have something to
    // work with for State.Error.
    val errorResponse: ErrorResponse? = if (state is State.Error) {
        (state.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    } else null
    // Stays empty for every non-error state, which keeps the effect key stable while no error is
    // present.
    val errorMessageText = errorResponse?.let { it.errorMessage() } ?: ""

    // Maps one phone result to UI side effects. Loading and Error only toggle the loading flag.
    // Success clears the flag and then starts navigation on authScope, depending on the HTTP
    // status carried by the result.
    fun onPhoneResult(result: State<ApiTokenResponse>) {
        when (result) {
            is State.Empty -> { }
            is State.Loading -> { isButtonLoading.value = true }
            is State.Success -> {
                isButtonLoading.value = false
                // OK carries the session of a new number, which goes on to the verification code.
                // Created means the number is registered and signs in with its password. Any other
                // success status only stops the loading indicator.
                if (result.status == HttpStatusCode.OK) {
                    val user = result.data!!
                    // Runs in a coroutine because the helper is called from authScope.launch. The
                    // helper receives the MutableStates themselves, so it reads the code and
                    // number stored by the sign-in callback.
                    authScope.launch {
                        savePendingAuthAndVerify(
                            tokenManager = tokenManager,
                            countryCode = countryCode,
                            phone = phone,
                            data = user,
                            mainNavController = mainNavController
                        )
                    }
                } else if (result.status == HttpStatusCode.Created) {
                    // No response data is read on this path; only the stored code and number
                    // states are passed on with the token manager and navigation controller.
                    authScope.launch {
                        clearPendingAuthAndSignIn(
                            tokenManager = tokenManager,
                            mainNavController = mainNavController,
                            countryCode = countryCode,
                            phone = phone
                        )
                    }
                }
            }
            is State.Error -> {isButtonLoading.value = false}
        }
    }

    // Restarts whenever the state object or its error text changes. Empty and Loading states go
    // straight to onPhoneResult on every run, because toggling the loading flag again has no
    // further effect.
    DisposableEffect(state, errorMessageText) {
        // Success and error results are handled only once; `done` marks them as consumed.
        when (state) {
            is State.Empty -> onPhoneResult(state)
            is State.Loading -> onPhoneResult(state)
            is State.Success -> {
                // The flag lives on the state object held by the view model. If this effect runs
                // again for the same object, for example after the screen returns to composition,
                // navigation is not started a second time.
                if (!state.done) {
                    onPhoneResult(state)
                    state.done = true
                }
            }
            is State.Error -> {
                if (!state.done) {
                    // The shared error handler runs before the loading flag is cleared. It
                    // receives the screen helper, the root navigation controller, the snackbar
                    // host and the prepared message text.
                    errorResponse?.handleErrorResponse(
                        screenHelper,
                        rootNavController,
                        snackBar,
                        errorMessageText
                    )
                    // Called here only to stop the loading indicator; the Error branch of
                    // onPhoneResult does nothing else.
                    onPhoneResult(state)
                    state.done = true
                }
            }
        }

        // This effect holds nothing, so disposal has nothing to release.
        onDispose {
        }
    }

    // PhoneContent gets only plain values and callbacks, so it can run without a view model, as
    // the preview at the end does.
    PhoneContent(
        isButtonLoading = isButtonLoading.value,
        language = language.value,
        onLanguageChange = remember(authScope, languageStore) {
            { lang ->
                authScope.launch {
                    // Only the store is updated here; the dropdown shows the new language once the
                    // stored preference value flows back through lang above.
                    languageStore.selectLanguage(lang)
                }
            }
        },
        onSingInClick = remember(countryCode, phone, viewModel) {
            { countryCode1, phone1 ->
                countryCode.value = countryCode1
                // Both values are written before the request is sent, so a success handled later
                // reads exactly the submitted pair rather than whatever the field holds at that
                // time.
                phone.value = phone1

                // The view model receives the bare country code digits, the number without its
                // leading zero and the platform device info; its result comes back through
                // phoneData.
                viewModel.phone(PhoneRequest(countryCode1, phone1, getDeviceInfo()))
            }
        }
    )
}

/**
 * Holds all form and pager state for the screen and passes it down by reference. Its default
 * arguments let it render on its own, with no-op sign-in and language callbacks.
 */
@Composable
fun PhoneContent(
    isButtonLoading: Boolean = false,
    language: Language? = ClientEnvironment.defaultLanguage,
    onLanguageChange: (Language) -> Unit = {},
    onSingInClick: (String, String) -> Unit = { _, _ -> },
) {
    // Computed once and used to seed both the mask and the selected country, so the field and the
    // selector start out consistent.
    val defaultCountryCode = remember {
        resolveEnabledCountryCode(ClientEnvironment.defaultPhoneCountryCode)
    }
    // The mask's digit count matches the length rule in validateMobilePhoneFormat. "## ### ####"
    // has nine digit slots for code 93, and "### ### ####" has ten for every other code.
    val phoneTextField = rememberTextField(mask = if (defaultCountryCode == "93") "## ### ####" else "### ### ####")
    val phone = rememberSaveable { mutableStateOf("") }
    // Stores bare digits without the plus sign, matching the keys used by
    // validateMobilePhoneFormat and by the selector's callback.
    val countryCode = rememberSaveable { mutableStateOf(defaultCountryCode) }
    // Index of the default country code in the list, falling back to the first item
    val selectedItem = rememberSaveable {
        mutableIntStateOf(countryCodeItems.indexOfFirst { it.code == "+$defaultCountryCode" }.coerceAtLeast(0))
    }

    // Must equal the number of pages that introPage gives distinct content. A larger count would
    // show fallback pages, and a smaller one would hide slides.
    val pageCount = 6
    val pagerState = rememberPagerState(pageCount = { pageCount })
    // A separate scope for the indicator buttons, whose animated scrolls need a coroutine.
    val pagerStateScope = rememberCoroutineScope()

    // Resolved here during composition because the validators run inside a click handler, where
    // the composable stringResource cannot be called.
    val phoneErrorString = stringResource(TextKey.mobile_number_required)
    val phoneErrorFormatString = stringResource(TextKey.mobile_number_length_is_incorrect)

    Scaffold(modifier = Modifier.fillMaxSize()) { paddingValues ->
        PhoneContentBody(
            language = language ?: ClientEnvironment.defaultLanguage,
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
            padding = paddingValues,
        )
    }
}

/**
 * Public wrapper around the row of country selector and number field. The placeholder defaults to
 * the localized mobile number label, and a clear action is offered only when isClearable is set
 * and the field is not read-only.
 */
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

/**
 * Checks only that the field is not blank after trimming. On failure it sets the error text and
 * moves focus to the field. On success it clears any earlier error, so a later passing check
 * removes the message.
 */
fun validateMobilePhone(textFieldData: FieldStates, error: String): Boolean {
    if (textFieldData.textField.value.text.trim().isBlank()) {
        textFieldData.error.value = error
        textFieldData.focusRequester.requestFocus()
        return false
    } else {
        textFieldData.error.value = ""
        return true
    }
}

/**
 * Compares the digits returned by getPhone with an expected length per country code. For code "98"
 * and field text "01234567890", getPhone yields "1234567890", which has ten characters, so the
 * check passes and the error is cleared. Code "93" expects nine characters and any other code
 * expects ten.
 */
fun validateMobilePhoneFormat(
    textFieldData: FieldStates,
    countryCode: String,
    error: String,
): Boolean {
    // Expected number length (without the leading zero) per country calling code
    val pLength = when (countryCode) {
        "98" -> 10
        "93" -> 9
        "964" -> 10
        else -> 10
    }
    // The length counts every character left after trimming and dropping one leading zero, not
    // only digits.
    if (getPhone(textFieldData).length != pLength) {
        textFieldData.error.value = error
        textFieldData.focusRequester.requestFocus()
        return false
    } else {
        textFieldData.error.value = ""
        return true
    }
}

// Trimmed number with a single leading zero removed
fun getPhone(textFieldData: FieldStates): String {
    // Only one zero is removed, so "00123" becomes "0123"; blank text yields an empty string.
    var phone = textFieldData.textField.value.text.trim()
    if (phone.take(1) == "0") {
        phone = phone.substring(1)
    }
    return phone
}

/**
 * Keeps no state except its own open flag. The chosen language is reported through onSelected and
 * appears on the button only once the caller passes it back as selected.
 */
@Composable
fun LanguageDropdown(
    selected: Language,
    onSelected: (Language) -> Unit,
    modifier: Modifier = Modifier,
    rounded: Boolean = true,
    showTitle: Boolean = true,
) {
    val expanded = remember { mutableStateOf(false) }
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // With a title, the button is 40 dp tall and wraps its width; without one, it is a 40 dp
        // square holding just the badge. The clip shape and the button shape are picked by the
        // same rounded flag, so the background and the clipped area agree.
        FilledTonalButton(
            onClick = { expanded.value = true },
            modifier = if (showTitle) Modifier.clip(if (rounded) CircleShape else MaterialTheme.shapes.large).pointerHoverIcon(PointerIcon.Hand).height(40.dp)
                else Modifier.clip(if (rounded) CircleShape else MaterialTheme.shapes.large).pointerHoverIcon(PointerIcon.Hand).size(40.dp),
            shape = if (rounded) CircleShape else MaterialTheme.shapes.large,
            colors = ButtonDefaults.filledTonalButtonColors(
                containerColor = MaterialTheme.colorScheme.surfaceContainer
            ),
            contentPadding = PaddingValues(0.dp),
        ) {
            LanguageDropdownButtonContent(showTitle, selected)
        }
        // Dismissing the menu by tapping outside only closes it; no language is reported.
        DropdownMenu(
            expanded = expanded.value,
            onDismissRequest = { expanded.value = false },
            modifier = Modifier.clip(MaterialTheme.shapes.medium)
        ) {
            // The items close the menu through the shared expanded state before reporting a
            // choice.
            LanguageDropdownItems(onSelected, expanded)
        }
    }
}

// Column content of the phone screen: the language picker, the horizontal pager and the row of
// page indicator buttons.
@Composable
private fun ColumnScope.PhoneIntroContent(
    language: Language,
    onLanguageChange: (Language) -> Unit,
    pagerState: PagerState,
    pageCount: Int,
    pagerStateScope: CoroutineScope
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {

        Spacer(modifier = Modifier.height(10.dp))
        // Remembered per onLanguageChange instance, so the dropdown gets the same lambda across
        // recompositions.
        val onLanguageChanged = remember(onLanguageChange) {
            { it: Language ->
                onLanguageChange(it)
            }
        }
        LanguageDropdown(
            selected = language,
            onSelected = onLanguageChanged,
            modifier = Modifier.align(Alignment.CenterHorizontally)
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 300.dp, max = 600.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Each page's content comes from introPage with the page index, so its cases must
            // cover every index below pageCount.
            HorizontalPager(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                state = pagerState
            ) {
                introPage(index = it)
            }
            // Page indicators; tapping one scrolls the pager to that page.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
                content = {
                    repeat(pageCount) { iteration ->
                        val color =
                            if (pagerState.currentPage == iteration) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.secondaryContainer
                        // The current page's indicator stretches to 25 dp while the others stay 9
                        // dp dots. Each indicator has 2 dp of padding and a 2 dp spacer after it.
                        val width =
                            if (pagerState.currentPage == iteration) 25.dp else 9.dp
                        Button(
                            modifier = Modifier
                                .padding(2.dp)
                                .height(9.dp)
                                .pointerHoverIcon(PointerIcon.Hand)
                                .width(
                                    width = width
                                ),
                            shape = CircleShape,
                            colors = ButtonDefaults.buttonColors(
                                containerColor = color
                            ),
                            onClick = {
                                pagerStateScope.launch {
                                    // Launched because animateScrollToPage suspends; repeated taps
                                    // each start their own scroll.
                                    pagerState.animateScrollToPage(iteration)
                                }
                            }
                        ) {}
                        Spacer(modifier = Modifier.width(2.dp))
                    }

                })
        }
    }
}

/**
 * One onboarding pager page. Pages 0 to 5 each have their own title, description, icon and colour
 * pair. Any other index shows empty text over the logo on the golden-brown fallback colours.
 */
@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
private fun PagerScope.introPage(index: Int) {
    val page = index
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // The title, the description and the icon and colour choice below all switch on the same
        // index. Adding a page therefore means extending all three and pageCount.
        val slideTitle = when (page) {
            0 -> stringResource(TextKey.welcome_to_aino)
            1 -> stringResource(TextKey.always_with_you_on_every_device)
            2 -> stringResource(TextKey.effortless_invoicing)
            3 -> stringResource(TextKey.easily_define_products_and_services)
            4 -> stringResource(TextKey.smart_customer_management)
            5 -> stringResource(TextKey.detailed_and_flexible_reports)
            else -> ""
        }

        val slideDescription = when (page) {
            0 -> stringResource(TextKey.all_in_one_accounting)
            1 -> stringResource(TextKey.cloud_access_anywhere)
            2 -> stringResource(TextKey.fast_invoice_creation)
            3 -> stringResource(TextKey.inventory_price_tracking)
            4 -> stringResource(TextKey.customer_ledger_review)
            5 -> stringResource(TextKey.sales_expense_profit_reports)
            else -> ""
        }

        val (slideImage, slideBackground, slideColor) = when (page) {
            0 -> Triple(
                IcAinoLogoWhite,
                LocalColorScheme.current.lavenderContainer,
                LocalColorScheme.current.onLavenderContainer
            )

            1 -> Triple(
                PhosphorIcons.Duotone.Devices,
                LocalColorScheme.current.oliveGreenContainer,
                LocalColorScheme.current.onOliveGreenContainer
            )

            2 -> Triple(
                PhosphorIcons.Duotone.Invoice,
                LocalColorScheme.current.rosewoodContainer,
                LocalColorScheme.current.onRosewoodContainer
            )

            3 -> Triple(
                PhosphorIcons.Duotone.Package,
                LocalColorScheme.current.navyBlueContainer,
                LocalColorScheme.current.onNavyBlueContainer
            )

            4 -> Triple(
                PhosphorIcons.Duotone.User,
                LocalColorScheme.current.amberContainer,
                LocalColorScheme.current.onAmberContainer
            )

            5 -> Triple(
                PhosphorIcons.Duotone.ChartLineUp,
                LocalColorScheme.current.mauveContainer,
                LocalColorScheme.current.onMauveContainer
            )

            else -> Triple(
                IcAinoLogoWhite,
                LocalColorScheme.current.goldenBrownContainer,
                LocalColorScheme.current.onGoldenBrownContainer
            )
        }

        // Scrolls vertically, so long titles or descriptions stay reachable while the pager's
        // height is limited to 300 to 600 dp.
        ScrollColumn(
            modifier = Modifier.align(Alignment.Center),
            state = rememberScrollState(),
            horizontalAlignment = Alignment.CenterHorizontally,
            contentModifier = Modifier.fillMaxSize()
        ) {
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .widthIn(min = 0.dp, max = 450.dp)
                    .padding(20.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The 140 dp pill uses the page's container colour behind a 75 dp icon tinted with
                // the matching content colour.
                Box(
                    modifier = Modifier
                        .size(140.dp)
                        .background(
                            color = slideBackground,
                            shape = MaterialShapes.Pill.toShape()
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = slideImage,
                        contentDescription = null,
                        modifier = Modifier.size(75.dp),
                        tint = slideColor
                    )
                }

                Spacer(Modifier.height(26.dp))

                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Measured title width, used to size the squiggle underneath it
                    val textWidth = rememberSaveable { mutableIntStateOf(0) }
                    // The measured width is in pixels and starts at 0, so the squiggle below is
                    // drawn at zero width until the first layout reports the title's size.
                    Text(
                        modifier = Modifier.onGloballyPositioned { coordinates ->
                            textWidth.intValue = coordinates.size.width
                        },
                        text = slideTitle,
                        style = MaterialTheme.typography.titleLarge,
                        textAlign = TextAlign.Center,
                        fontSize = 23.sp,
                        color = MaterialTheme.colorScheme.onSurface
                    )
                    // Uses the page's background colour, so the underline matches the icon pill.
                    // The pixel width is converted to dp with the current density.
                    RebuildingSaketSquiggles(
                        color = slideBackground,
                        horizontalPadding = 20.dp,
                        width = with(LocalDensity.current) { textWidth.intValue.toDp() }
                    )
                }

                Spacer(Modifier.height(20.dp))

                Text(
                    modifier = Modifier.padding(horizontal = 12.dp),
                    text = slideDescription,
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 28.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}

// Body of the phone content: the phone input field, the sign-in button and
// the terms text with its links.
@Composable
internal fun ColumnScope.PhoneFormContent(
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

        // Keeps the form 350 dp wide, centred inside the outer padded column.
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

            // isLoading comes straight from the screen's flag, so the button follows the view
            // model's Loading and result states.
            MyButton(
                modifier = Modifier.align(Alignment.CenterHorizontally),
                text = stringResource(TextKey.log_in_sign_up),
                textColor = MaterialTheme.colorScheme.onPrimary,
                isLoading = isButtonLoading,
                colors = ButtonDefaults.buttonColors(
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
                        // The stripped number is stored before the format check, so this state
                        // changes even when the length check then fails.
                        phone.value = getPhone(phoneTextField)
                        // Runs only after the non-empty check has passed, so at most one error
                        // message is set per click.
                        if (validateMobilePhoneFormat(
                                textFieldData = phoneTextField,
                                countryCode = countryCode.value,
                                error = phoneErrorFormatString
                            )
                        ) {
                            // Passes the country code the selector last wrote and the number just
                            // stored, so both values come from this click.
                            onSingInClick(countryCode.value, phone.value)
                        }
                    }
                })

            Spacer(Modifier.height(20.dp))

            // The agreement text is built from four styled runs. Two plain runs use the muted
            // colour, and two link runs use the primary colour with an underline; all are 12 sp in
            // the small body font family.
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

                // A LinkAnnotation.Url opens its address through the platform URI handler when
                // tapped, so no click code is needed here.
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

            // Centred across the full width, so the mixed runs wrap as one paragraph.
            Text(
                text = annotatedString,
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
                lineHeight = 22.sp,
            )
        }
    }

}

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
    // Puts the pager into PatternFormLayout's top slot with a fixed 280 dp height and the form
    // into its form slot. Every state object is passed straight through, so both slots share them
    // with PhoneContent.
    Box(
        modifier = androidx.compose.ui.Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        PatternFormLayout(
            topContent = {
                PhoneIntroContent(
                    language,
                    onLanguageChange,
                    pagerState,
                    pageCount,
                    pagerStateScope,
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
                )
            },
            topHeight = 280.dp,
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
    // Picking an entry stores its index, empties the number and then maps the entry's id to a bare
    // country code and a mask. An id with no branch keeps the previous code and mask, but the text
    // is still cleared.
    Row {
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
                // The masks set here agree with the lengths in validateMobilePhoneFormat: ten
                // digit slots for "98" and "964", and nine for "93".
                when (item.id) {
                    1 -> {
                        countryCode.value = "98"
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
                Row(modifier = Modifier.wrapContentSize(), verticalAlignment = Alignment.CenterVertically) {
                    // This row forces left-to-right text direction on the code, so the plus sign
                    // stays in front of the digits under right-to-left languages.
                    Image(item.icon, contentDescription = null, modifier = Modifier.width(24.dp).clip(RoundedCornerShape(3.dp)))
                    Spacer(Modifier.width(5.dp))
                    Text(
                        text = item.code,
                        style = MaterialTheme.typography.bodyLarge.copy(textDirection = TextDirection.Ltr),
                        color = MaterialTheme.colorScheme.onSurface,
                        textAlign = TextAlign.Center
                    )
                }
            },
            { item, _ ->
                Row(
                    modifier = Modifier.fillMaxSize().pointerHoverIcon(PointerIcon.Hand),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // This row fills its space and shows a hand cursor, with start alignment and
                    // no forced text direction.
                    Image(imageVector = item.icon, contentDescription = null, modifier = Modifier.width(24.dp).clip(RoundedCornerShape(3.dp)))
                    Spacer(Modifier.width(5.dp))
                    Text(text = item.code, color = MaterialTheme.colorScheme.onSurface, textAlign = TextAlign.Start)
                }
            }
        )
        Spacer(Modifier.width(10.dp))
    }
}

/**
 * Copies the given value with empty text, so only the text changes and the rest of the
 * TextFieldValue is reused.
 */
private fun clearPhoneText(phoneTextField: FieldStates, value: TextFieldValue) {
    phoneTextField.textField.value = value.copy(text = "")
}

/**
 * Lays out the selector and the number field in one row, where the field takes the remaining width
 * with weight 1.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun MobileNumberInputFieldContent(
    phoneTextField: FieldStates,
    countryCode: MutableState<String>,
    selectedItem: MutableIntState,
    modifier: Modifier = Modifier,
    placeholder: String?,
    isReadOnly: Boolean,
    isClearable: Boolean = true,
) {

    // The 11-character limit equals the digit count of the longest mask, "#### ### ####".
    // The country code selector stands in front of the number, as its own Spacer expects.
    Row(modifier = modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
    CountryCodeSelector(isReadOnly, selectedItem, phoneTextField, countryCode)
    // onPhoneValueChange must run first inside onValueChange, because the mask choice there reads
    // the text it has just stored, not the raw input.
    CustomTextField(
        modifier = Modifier.weight(1f),
        value = phoneTextField.textField.value,
        maxLength = 11,
        placeholder = placeholder,
        focusRequester = phoneTextField.focusRequester,
        keyboardType = KeyboardType.Phone,
        readOnly = isReadOnly,
        error = phoneTextField.error.value,
        textDirection = TextDirection.Ltr,
        onValueChange = { textFieldValue: TextFieldValue ->
            onPhoneValueChange(phoneTextField, textFieldValue)
            if (phoneTextField.textField.value.text.isNotBlank()) {
                // A leading zero needs one more digit; country code 93 uses one digit less
                phoneTextField.mask.value = when (phoneTextField.textField.value.text.first().toString()) {
                    "0" -> if (countryCode.value == "93")"### ### ####"else "#### ### ####"
                    else -> if (countryCode.value == "93") "## ### ####" else "### ### ####"
                }
            }
        },
        onClearClick = if (isClearable && !isReadOnly) {
            { clearPhoneText(phoneTextField, phoneTextField.textField.value) }
        } else null,
    )
    }
}

/**
 * Drops one leading zero from every edit and moves the cursor to the end. Typing "0123" stores
 * "123" with the cursor at 3. Typing "00" stores "0", which then selects the longer leading-zero
 * mask.
 */
private fun onPhoneValueChange(
    phoneTextField: FieldStates,
    textFieldValue: TextFieldValue
) {
    var text = textFieldValue.text

    // isNotBlank guards first(), which would throw on an empty string.
    if (text.isNotBlank() && text.first().toString() == "0") {
        text = text.substring(1, text.length)
    }
    // Setting the selection to the end replaces the cursor position from the input, since the text
    // may now be one character shorter.
    phoneTextField.textField.value = textFieldValue.copy(
        text = text,
        selection = TextRange(text.length)
    )
}

// Body of the language dropdown's button: a row with a language badge, and,
// when a title is shown, the localized language name and a caret icon.
@Composable
private fun RowScope.LanguageDropdownButtonContent(
    showTitle: Boolean,
    selected: Language,
) {
    // Without a title, padding and spacing drop to zero so that the badge alone fits the 40 dp
    // square button.
    Row(
        modifier = Modifier.padding(horizontal = if (showTitle) 12.dp else 0.dp),
        horizontalArrangement = Arrangement.spacedBy(if (showTitle) 10.dp else 0.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        LanguageBadge(language = selected)
        if (showTitle) {
            // The when lists every Language entry and is used as a value, so adding an entry
            // requires a title here as well as in LanguageDropdownItems and LanguageBadge.
            val languageTitle = when (selected) {
                Language.FA -> stringResource(TextKey.persian)
                Language.EN -> stringResource(TextKey.english)
                Language.AR -> stringResource(TextKey.arabic)
                Language.CKB -> stringResource(TextKey.kurdish)
            }
            // getFontRegular receives true only for EN, the same rule the menu items use.
            Text(
                text = languageTitle,
                color = MaterialTheme.colorScheme.onSurface,
                fontFamily = if (selected == Language.EN) getFontRegular(true) else getFontRegular(false)
            )
            Icon(
                imageVector = PhosphorIcons.Fill.CaretDown,
                contentDescription = null,
                modifier = Modifier.size(12.dp),
                tint = MaterialTheme.colorScheme.onSurface
            )
        }
    }
}

// Menu items of the language dropdown: each offered language is shown with its
// badge and its name; picking one closes the menu and reports the choice.
@Composable
private fun ColumnScope.LanguageDropdownItems(
    onSelected: (Language) -> Unit,
    expanded: MutableState<Boolean>
) {
    // Only FA and EN are offered, in enum declaration order; the when below still lists every
    // entry because it must be exhaustive.
    val options = Language.entries.filter { it in listOf(Language.FA, Language.EN) }

    options.forEach { lang ->
        DropdownMenuItem(
            text = {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    LanguageBadge(lang)
                    Text(
                        stringResource(
                            when (lang) {
                                Language.FA -> TextKey.persian
                                Language.EN -> TextKey.english
                                Language.AR -> TextKey.arabic
                                Language.CKB -> TextKey.kurdish
                            }
                        ),
                        color = MaterialTheme.colorScheme.onSurface,
                        fontFamily = getFontRegular(lang == Language.EN)
                    )
                }
            },
            onClick = {
                expanded.value = false
                onSelected(lang)
            },
            modifier = Modifier.pointerHoverIcon(PointerIcon.Hand)
        )
    }
}

// Round badge with the short code of a language, colored from the icon palette.
@Composable
private fun LanguageBadge(language: Language, modifier: Modifier = Modifier) {
    // CKB is shown with the code "KU"; every other entry uses its own name.
    val code = when (language) {
        Language.EN -> "EN"
        Language.FA -> "FA"
        Language.AR -> "AR"
        Language.CKB -> "KU"
    }
    // The palette index is fixed per language (EN 0, FA 1, CKB 2, AR 3), so each badge keeps its
    // colours whichever languages the menu offers.
    val badgePalette = rememberIconPalette(
        when (language) {
            Language.EN -> 0
            Language.FA -> 1
            Language.CKB -> 2
            Language.AR -> 3
        },
    )
    Box(
        modifier = modifier
            .size(28.dp)
            .background(
                color = badgePalette.containerColor,
                shape = CircleShape,
            ),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = code,
            color = badgePalette.contentColor,
            fontSize = 12.sp,
            fontFamily = getFontSemiBold(true),
        )
    }
}

/**
 * Renders PhoneContent with its default arguments inside the app theme, so no view model,
 * injection or navigation is needed.
 */
@Preview
@Composable
private fun Preview() {
    AinoTheme {
        PhoneContent()
    }
}
