/*
 * Holds the composable lambdas of the contacts screen: an empty placeholder, the contacts table
 * header row, and a preview that draws ContactContent with sample data. The header row emits one
 * HeaderColumnContent per ContactColumn in a fixed left-to-right order. Only the select column
 * gets the operate-mode flag, and only the active column is marked last. The preview first
 * resolves localized strings through stringResource and builds one contact and two groups from
 * them inside remember. It then wraps each list in a one-page PagingData flow, collects it as lazy
 * paging items, and passes both, plus a state list holding 1L, to ContactContent.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.paging.PagingData
import androidx.paging.compose.collectAsLazyPagingItems

import com.garvatia.aino.data.model.ContactItemResponse
import com.garvatia.aino.data.model.GroupItemResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.model.columns.ContactColumn
import com.garvatia.aino.kmp.ui.utils.stringResource

import io.github.kormium.decimal.Decimal

import kotlinx.coroutines.flow.flowOf

/**
 * Composable lambdas of the contacts screen that capture no state, kept as singletons.
 */
object ComposableSingletonsContactScreen {

    /** Empty content. */
    internal val placeholderContent: @Composable () -> Unit = {}

    /** Header row of the contacts table. */
    internal val headerColumns: @Composable RowScope.() -> Unit = {
        val isOperateMode = true
        HeaderColumnContent(ContactColumn.Select, isOperateMode)

        HeaderColumnContent(ContactColumn.Order)
        HeaderColumnContent(ContactColumn.AccountingCode)
        HeaderColumnContent(ContactColumn.Group)
        HeaderColumnContent(ContactColumn.NickName)
        HeaderColumnContent(ContactColumn.Company)
        HeaderColumnContent(ContactColumn.Balance)
        HeaderColumnContent(ContactColumn.Diagnosis)
        HeaderColumnContent(ContactColumn.Province)
        HeaderColumnContent(ContactColumn.City)
        HeaderColumnContent(ContactColumn.Mobile)
        HeaderColumnContent(ContactColumn.Phone)
        HeaderColumnContent(ContactColumn.NationalId)
        HeaderColumnContent(ContactColumn.EconomicCode)
        HeaderColumnContent(ContactColumn.RegistrationNumber)

        HeaderColumnContent(ContactColumn.Active, isLast = true)
    }

    /** Contacts list filled with sample data, for previews. */
    internal val previewContent: @Composable () -> Unit = {
        val fixGuidline = stringResource(TextKey.aino_accounting)
        val profile = stringResource(TextKey.first_name)
        val mainOfficeTelephone = stringResource(TextKey.profile)
        val salesAgent = stringResource(TextKey.description)
        val main = stringResource(TextKey.group)
        val address = stringResource(TextKey.address)
        val mail = stringResource(TextKey.email)
        val website = stringResource(TextKey.website)
        val iran = stringResource(TextKey.country)
        val tehran = stringResource(TextKey.city)

        val contactSample = remember(
            profile, fixGuidline, mainOfficeTelephone, salesAgent, main, address, mail, website, iran,
            tehran,
        ) {
            // The list is built inside remember, keyed on every resolved string, so it is rebuilt
            // only when one of those strings changes, such as after a language switch. Otherwise
            // each recomposition reuses the same list. ContactItemResponse takes its arguments by
            // position, so their order must follow its constructor. The profile string fills three
            // slots and the city string fills two.
            mutableListOf(
                ContactItemResponse(
                    1L, 2L, 12345L, fixGuidline, mainOfficeTelephone, profile, profile, profile,
                    "1234567890", "987654321", "654321", address, iran, tehran, tehran,
                    "1234567890", "+982112345678", "+989123456789", mail, website, salesAgent,
                    Decimal.of(50000L), true, main, true, true, true, true,
                    Decimal.of(2000L), Decimal.of(1000L), Decimal.of(1000L), Decimal.of(1500L),
                    Decimal.of(500L), false,
                ),
            )
        }

        val contactPagingItems = flowOf(PagingData.from(contactSample)).collectAsLazyPagingItems()

        val groupSample = remember(profile) {
            // The key is only profile because both group labels come from it. The second label
            // appends " 2", so a resolved label "X" gives groups "X" with id 1 and "X 2" with id
            // 2.
            mutableListOf(
                GroupItemResponse(id = 1L, label = profile),
                GroupItemResponse(id = 2L, label = "$profile 2"),
            )
        }

        val groupPagingItems = flowOf(PagingData.from(groupSample)).collectAsLazyPagingItems()

        ContactContent(
            contactPagingItems,
            groupPagingItems,
            mutableStateListOf(1L),
        )
    }
}
