/*
 * Defines the contact table's columns, each giving a title, a width, whether it widens, and
 * whether it prints. Titles are composable lambdas, so they resolve localized text only when
 * called inside composition.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Entries that omit the last two arguments keep a fixed width and are printed.
 */
enum class ContactColumn(
    override val titleKey: @Composable () -> String, override val width: Int, override val increaseWidth: Boolean = false, override val print: Boolean = true
) : TableColumn {
    /**
     * Only NickName widens. Only Select is left out of printing, and it has an empty title. Order
     * uses a literal "#" that is not localized.
     */
    Select({ "" }, 60, print = false), Order({ "#" }, 70), AccountingCode({ stringResource(TextKey.code) }, 80), Group({ stringResource(TextKey.group) }, 100), NickName({ stringResource(TextKey.nickname) }, 200, increaseWidth = true), Company({ stringResource(TextKey.company) }, 100), Balance({ stringResource(TextKey.balance) }, 120), Diagnosis({ stringResource(TextKey.recognition) }, 80), Province({ stringResource(TextKey.province) }, 100), City({ stringResource(TextKey.city) }, 100), Mobile({ stringResource(TextKey.mobile) }, 120), Phone({ stringResource(TextKey.phone) }, 120), NationalId({ stringResource(TextKey.national_id) }, 100), EconomicCode({ stringResource(TextKey.economic_code) }, 100), RegistrationNumber({ stringResource(TextKey.registration_number) }, 100), Active({ stringResource(TextKey.active) }, 80),
}
