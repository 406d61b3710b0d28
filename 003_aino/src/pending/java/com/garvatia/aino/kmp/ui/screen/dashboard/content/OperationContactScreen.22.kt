package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.ExpandableSection
import com.garvatia.aino.kmp.ui.component.ExpandableSectionType
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.OperationLoadingOverlay
import com.garvatia.aino.kmp.ui.component.ScrollLazyVerticalGrid
import com.garvatia.aino.kmp.ui.model.ScreenOrientation
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.utils.CurrencyHelper
import com.garvatia.aino.platform.ContactPickerLauncher
import com.garvatia.aino.platform.MyVerticalScrollbar

/*
 * Scrollable contact form: a first grid of general fields, then the general, address,
 * contact and bank sections, with the vertical scrollbar and loading overlay.
 */
@Composable
fun OperationContactContent(
    isEdit: Boolean,
    isDetailLoading: Boolean,
    contactDetail: ContactDetailDto?,
    targetWallet: Wallet,

    nicknameField: FieldStates,
    titleField: FieldStates,
    firstNameField: FieldStates,
    lastNameField: FieldStates,
    companyField: FieldStates,
    accountingCodeField: FieldStates,
    financialCreditField: FieldStates,

    nationalIdField: FieldStates,
    economicCodeField: FieldStates,
    registrationNumberField: FieldStates,
    branchCodeField: FieldStates,
    descriptionField: FieldStates,
    addressField: FieldStates,
    selectedCountryId: MutableState<String>,
    selectedStateId: MutableState<String>,
    selectedCityId: MutableState<String>,
    countryField: FieldStates,
    provinceField: FieldStates,
    cityField: FieldStates,
    postalCodeField: FieldStates,

    phoneField: FieldStates,
    mobileField: FieldStates,
    faxField: FieldStates,
    phone1Field: FieldStates,
    phone2Field: FieldStates,
    phone3Field: FieldStates,
    emailField: FieldStates,
    websiteField: FieldStates,

    bankAccounts: SnapshotStateList<String>,
    bankAccountIdCounter: MutableState<Int>,

    priceListItems: SnapshotStateList<String>,
    selectedPriceListName: MutableState<String>,
    selectedPriceListId: MutableState<String>,
    isPriceListLoading: Boolean,
    selectedCurrencyId: MutableState<String>,
    currencyHelper: CurrencyHelper,

    selectedGroupId: MutableState<String>,
    groupItems: SnapshotStateList<String>,
    selectedGroupName: MutableState<String>,

    precisePurchaseFactor: MutableState<String>,
    preciseSaleFactor: MutableState<String>,
    salesTaxMethod: MutableState<String>,
    preciseSalesTax: MutableState<String>,
    commercialTitle: MutableState<String>,
    vatCode: MutableState<String>,
    exportPriceMode: MutableState<String>,
    vatCodeCustomer: MutableState<String>,
    customerNumber: MutableState<String>,
    priceGroup: MutableState<String>,
    costCode: MutableState<String>,
    salesExecutive: MutableState<String>,
    customerCategory: MutableState<String>,
    purchaseSeller: MutableState<String>,
    paymentDueDate: MutableState<String>,
    dueDateCategory: MutableState<String>,
    priceColumn: MutableState<String>,
    jobTitle: MutableState<String>,
    country: MutableState<String>,
    uniqueIdentifier: MutableState<String>,

    contactPickerLauncher: ContactPickerLauncher?,
    onInitialized: () -> Unit,
    modifier: Modifier,
    state: RegularScreenState,
    columnCount: Int,
    sectionMaxHeight: Dp,

    gridState: LazyGridState,
    generalGridState: LazyGridState,
    addressGridState: LazyGridState,
    contactGridState: LazyGridState,
    channelGridState: LazyGridState,
    digitalSignGridState: LazyGridState,
    bankGridState: LazyGridState,

    addressExpanded: MutableState<Boolean>,
    contactExpanded: MutableState<Boolean>,
    bankExpanded: MutableState<Boolean>,
    generalExpanded: MutableState<Boolean>,
    digitalSignExpanded: MutableState<Boolean>,

    normalizeCardNumber: (String) -> String,
    focusRequester: FocusRequester,
) {

    // Keyed on a constant, so this runs once each time the screen enters composition and not on
    // later recompositions. The prefix is written before onInitialized is called, so the callback
    // always sees the accounting code already filled.
    LaunchedEffect(true) {
        // A missing userInfoDto or prefix gives an empty accounting code. The trimmed prefix
        // replaces any text already in the field, in edit mode as well.
        accountingCodeField.title.setText(state.userInfoDto?.generalContactAccountingCodePrefix?.trim() ?: "")
        onInitialized.invoke()
    }

    //Scroll
    val columnScrollState = rememberScrollState()
    // The platform is resolved once per composition of this screen and is used only by the
    // financial items.
    val platform = getPlatform()

    // The Box stacks children in order, so the scrollbar and overlay are drawn over the form.
    Box (modifier = Modifier.fillMaxWidth()){
        Column(
            modifier = Modifier
                .then(when( LocalWindowSize.current.screenOrientation){
                    // In landscape the column is centered at its own size. In other orientations
                    // it fills the box.
                    ScreenOrientation.LANDSCAPE -> Modifier.align(Alignment.Center)
                    else -> Modifier.fillMaxSize()
                })
                .verticalScroll(columnScrollState)
                .padding(horizontal = if(columnCount == 2) 40.dp else 20.dp)
                .padding(bottom = 10.dp),
            verticalArrangement = Arrangement.spacedBy(15.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // This grid sits inside a vertically scrolling Column, so it needs a finite maximum
            // height. Without heightIn, Compose would measure the lazy grid with an infinite
            // height and throw. The same cap is passed to every section below.
            ScrollLazyVerticalGrid(
                columns = GridCells.Fixed(columnCount),
                modifier = Modifier.fillMaxWidth().heightIn(max = sectionMaxHeight),
                state = gridState,
                contentPadding = PaddingValues(bottom = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(15.dp),
                verticalArrangement = Arrangement.spacedBy(15.dp),
            ) {

                // These items fill the always-visible grid with columnCount fixed columns. With
                // two columns the form uses 40 dp horizontal padding, otherwise 20 dp.
                operationContactGeneralItems(
                    accountingCodeField = accountingCodeField,
                    isEdit = isEdit,
                    contactPickerLauncher = contactPickerLauncher,
                    nicknameField = nicknameField,
                    selectedGroupId = selectedGroupId,
                    titleField = titleField,
                    firstNameField = firstNameField,
                    lastNameField = lastNameField,
                    companyField = companyField
                )

            }

            // Each section owns its own expanded flag and grid state, so collapsing or scrolling
            // one leaves the others unchanged.
            ExpandableSection(
                title = stringResource(TextKey.General),
                type = ExpandableSectionType.ONE,
                columnCount = columnCount,
                sectionMaxHeight = sectionMaxHeight,
                expanded = generalExpanded,
                gridState = generalGridState
            ) {

                // This is the only section that receives the platform and the currency helper.
                // columnCount is passed so the items can size themselves to the grid.
                operationContactFinancialItems(
                    financialCreditField = financialCreditField,
                    platform = platform,
                    currencyHelper = currencyHelper,
                    selectedPriceListName = selectedPriceListName,
                    isPriceListLoading = isPriceListLoading,
                    selectedPriceListId = selectedPriceListId,
                    priceListItems = priceListItems,
                    nationalIdField = nationalIdField,
                    economicCodeField = economicCodeField,
                    registrationNumberField = registrationNumberField,
                    branchCodeField = branchCodeField,
                    columnCount = columnCount,
                    descriptionField = descriptionField
                )

            }

            ExpandableSection(
                title = stringResource(TextKey.Address_information),
                type = ExpandableSectionType.TWO,
                columnCount = columnCount,
                sectionMaxHeight = sectionMaxHeight,
                expanded = addressExpanded,
                gridState = addressGridState
            ) {

                operationContactAddressItems(
                    columnCount = columnCount,
                    addressField = addressField,
                    countryField = countryField,
                    provinceField = provinceField,
                    cityField = cityField,
                    postalCodeField = postalCodeField
                )

            }

            ExpandableSection(
                title = stringResource(TextKey.Contact_information),
                type = ExpandableSectionType.THREE,
                columnCount = columnCount,
                sectionMaxHeight = sectionMaxHeight,
                expanded = contactExpanded,
                gridState = contactGridState
            ) {

                operationContactContactItems(
                    phoneField = phoneField,
                    mobileField = mobileField,
                    faxField = faxField,
                    phone1Field = phone1Field,
                    phone2Field = phone2Field,
                    phone3Field = phone3Field,
                    emailField = emailField,
                    websiteField = websiteField
                )

            }

            ExpandableSection(
                title = stringResource(TextKey.Bank_accounts),
                type = ExpandableSectionType.FOUR,
                columnCount = columnCount,
                sectionMaxHeight = sectionMaxHeight,
                expanded = bankExpanded,
                gridState = bankGridState,
                true
            ) {

                // The bank items get the top grid's gridState rather than bankGridState. They
                // share bankAccountIdCounter with the caller, so ids keep counting across
                // recompositions.
                operationContactBankItems(
                    bankAccounts = bankAccounts,
                    columnCount = columnCount,
                    sectionMaxHeight = sectionMaxHeight,
                    gridState = gridState,
                    normalizeCardNumber = normalizeCardNumber,
                    bankAccountIdCounter = bankAccountIdCounter
                )

            }

        }

        // The scrollbar follows the outer Column's scroll state only. Scrolling inside a capped
        // grid does not move it.
        MyVerticalScrollbar(columnScrollState)
        // The overlay only shows when editing and the detail is still loading. In create mode it
        // never shows, whatever isDetailLoading is.
        OperationLoadingOverlay(isEdit && isDetailLoading)
    }

}
