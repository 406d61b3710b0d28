package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.User
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AppBarWithCenteredIconContent
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.tour.GuidedTourState
import com.garvatia.aino.kmp.ui.screen.dialog.UnsavedChangesHandlerState
import com.garvatia.aino.kmp.ui.utils.stringResource

// Contact form screen content: a top bar with a centered icon that hosts the form sections.
private fun operationContactContent(isEdit: Boolean, isSaveLoading: Boolean, isDetailLoading: Boolean, onUpdate: (String) -> Unit, onSubmit: (Boolean) -> Unit, canSubmit: Boolean, unsavedChangesHandler: UnsavedChangesHandlerState, guidedTourState: GuidedTourState, nicknameField: FieldStates, nicknameRequiredMessage: String, accountingCodeField: FieldStates, invalidAccountingCodeMessage: String, bankAccounts: SnapshotStateList<BankAccount>, bankNameRequiredMessage: String, contactId: Long?, titleField: FieldStates, firstNameField: FieldStates, lastNameField: FieldStates, companyField: FieldStates, financialCreditField: FieldStates, nationalIdField: FieldStates, economicCodeField: FieldStates, registrationNumberField: FieldStates, branchCodeField: FieldStates, descriptionField: FieldStates, countryField: FieldStates, provinceField: FieldStates, cityField: FieldStates, postalCodeField: FieldStates, addressField: FieldStates, phoneField: FieldStates, mobileField: FieldStates, faxField: FieldStates, phone1Field: FieldStates, phone2Field: FieldStates, phone3Field: FieldStates, websiteField: FieldStates, emailField: FieldStates, normalizeCardNumber: (String?) -> String?, bankExpanded: MutableState<Boolean>, selectedGroupId: MutableState<String?>, selectedPriceListId: MutableState<String?>): @Composable ColumnScope.() -> Unit = {
    AppBarWithCenteredIconContent(
        title = if (isEdit) stringResource(TextKey.edit_contact) else stringResource(TextKey.new_contact),
        centeredIcon = PhosphorIcons.Duotone.User,
        onBackClick = { unsavedChangesHandler.handleBackNavigation() },
        leadingBoxWidth = 100.dp,
        iconSize = 25.dp,
        showBackButton = true,
        content = {
        if (isDetailLoading) {
            // While details load, the skeleton replaces the whole form and the lambda returns
            // early, so the sections, the screen-on hook and the submit button are not composed
            // until loading ends.
            FormSkeletonContent()
            return@AppBarWithCenteredIconContent
        }

        GuidedTourTarget(
            state = guidedTourState,
            tourId = GuidedTourIds.CONTACT_FORM,
            modifier = Modifier.fillMaxSize(),
        ) {
        // Fills the tour target so the list weight and the bottom button measure against the full
        // screen height.
        Column(
            modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
        ) {
            // Weight 1 lets the list take only the height left over, which keeps the submit button
            // pinned below it instead of scrolling away.
            LazyColumn(
                modifier = Modifier.weight(1F),
            ) {
                // Each section is its own lazy item inside its own tour target, so the guided tour
                // can highlight the general and contact sections separately.
                item {
                    GuidedTourTarget(
                        state = guidedTourState,
                        tourId = GuidedTourIds.CONTACT_GENERAL_SECTION,
                    ) {
                        ContactGeneralInfoSection(
                            nicknameField = nicknameField,
                            nicknameRequiredMessage = nicknameRequiredMessage,
                            accountingCodeField = accountingCodeField,
                            invalidAccountingCodeMessage = invalidAccountingCodeMessage,
                            bankAccounts = bankAccounts,
                            bankNameRequiredMessage = bankNameRequiredMessage,
                            bankExpanded = bankExpanded,
                            contactId = contactId,
                            selectedGroup = selectedGroupId,
                            selectedPriceList = selectedPriceListId,
                            titleField = titleField,
                            firstNameField = firstNameField,
                            lastNameField = lastNameField,
                            companyField = companyField,
                            financialCreditField = financialCreditField,
                            nationalIdField = nationalIdField,
                            economicCodeField = economicCodeField,
                            registrationNumberField = registrationNumberField,
                            branchCodeField = branchCodeField,
                            descriptionField = descriptionField,
                        )
                    }
                }

                // The contact and address fields form a second tour step, distinct from the
                // general section above.
                item {
                    GuidedTourTarget(
                        state = guidedTourState,
                        tourId = GuidedTourIds.CONTACT_CONTACT_SECTION,
                    ) {
                        ContactContactAndAddressSection(
                            contactId = contactId,
                            countryField = countryField,
                            provinceField = provinceField,
                            cityField = cityField,
                            postalCodeField = postalCodeField,
                            addressField = addressField,
                            phoneField = phoneField,
                            mobileField = mobileField,
                            faxField = faxField,
                            phone1Field = phone1Field,
                            phone2Field = phone2Field,
                            phone3Field = phone3Field,
                            websiteField = websiteField,
                            emailField = emailField,
                            normalizeCardNumber = normalizeCardNumber,
                        )
                    }
                }
            }

            // Placed after the early return, so it only takes effect once the form itself is
            // shown, never during the skeleton.
            KeepScreenOnWhileEditing()

            // The current mode is passed to onSubmit so one handler serves both create and update;
            // the label switches the same way.
            LoadingOutlinedButton(
                text = if (isEdit) stringResource(TextKey.edit_contact_save) else stringResource(TextKey.add_contact),
                onClick = { onSubmit(isEdit) },
                modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).padding(vertical = 8.dp),
                isLoading = isSaveLoading,
                loadingContent = {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The label comes before the spinner, and both are centered with 8dp
                        // between them.
                        Text(
                            text = stringResource(if (isEdit) TextKey.edit_contact_saving else TextKey.saving),
                            color = Primary500,
                            style = AppTypography.labelLargeStrong,
                        )
                        // 20dp with a 2dp stroke keeps the spinner within the button's 48dp
                        // minimum height after its 8dp vertical padding.
                        CircularProgressIndicator(
                            color = Primary500,
                            strokeWidth = 2.dp,
                            modifier = Modifier.size(20.dp),
                        )
                    }
                },
            )
        }
        }
    },
    )
}

// Clears the accounting code text while keeping its selection and composition.
private fun clearAccountingCode(
    accountingCodeField: FieldStates,
    it: TextFieldValue,
) {
    // TextFieldValue clamps the kept selection and composition to the new text length, so with
    // empty text both collapse to 0.
    accountingCodeField.textField.value = it.copy(text = "")
}

/**
 * Stores the value unchanged, including selection and composition, with no filtering or validation
 * at this point.
 */
private fun updateAccountingCode(
    accountingCodeField: FieldStates,
    value: TextFieldValue,
) {
    accountingCodeField.textField.value = value
}
