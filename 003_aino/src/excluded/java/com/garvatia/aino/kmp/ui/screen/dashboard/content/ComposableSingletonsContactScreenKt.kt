/*
 * Holds composable lambdas for the contact list screen as fields of one object, so each lambda
 * instance is created once and then reused wherever it is referenced. The preview lambda builds
 * one sample contact and two sample groups from localized strings. It wraps each list in a static
 * PagingData flow and passes the resulting lazy paging items to ContactContent, with contact id 1
 * preselected. The header lambda emits the contact table's header cells in a fixed order, marking
 * the first cell as a checked select-all box and the last as the closing column.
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
 * Composable lambdas of the contact screen kept as singletons: an empty
 * content slot, the preview content and the contact table header.
 */
@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsContactScreenKt {
    /**
     * An empty composable that emits nothing, usable wherever a slot lambda is required but no
     * content should appear.
     */
    internal val lambda799979408: @Composable () -> Unit = {}

    /**
     * Preview content for ContactContent. Each label is read through stringResource, so the sample
     * text follows the current locale. Those same strings are the remember keys below, so a change
     * in any of them rebuilds the sample list instead of keeping stale text.
     */
    internal val lambda1516846148: @Composable () -> Unit = {
        // Sample strings for the preview
        val sampleAppName = stringResource(TextKey.aino_accounting)
        val sampleName = stringResource(TextKey.first_name)
        val sampleDetails = stringResource(TextKey.profile)
        val sampleDescription = stringResource(TextKey.description)
        val sampleGroup = stringResource(TextKey.group)
        val sampleAddress = stringResource(TextKey.address)
        val sampleEmail = stringResource(TextKey.email)
        val sampleWebsite = stringResource(TextKey.website)
        val sampleCountry = stringResource(TextKey.country)
        val sampleCity = stringResource(TextKey.city)
        // Lazy paging items for preview (sample data)
        val sampleContacts = remember(
            sampleName,
            sampleAppName,
            sampleDetails,
            sampleDescription,
            sampleGroup,
            sampleAddress,
            sampleEmail,
            sampleWebsite,
            sampleCountry,
            sampleCity,
        ) {
            // One contact built with positional arguments, so the argument order must follow
            // ContactItemResponse's constructor parameters exactly. The name string fills three
            // consecutive slots and the city string fills two. The Decimal.of values (50000, 2000,
            // 1000, 1000, 1500 and 500) give the amount fields fixed sample numbers.
            // flowOf(PagingData.from(...)) below emits this list once as a single page of already
            // loaded data.
            mutableListOf(
                ContactItemResponse(
                    1L,
                    2L,
                    12345L,
                    sampleAppName,
                    sampleDetails,
                    sampleName,
                    sampleName,
                    sampleName,
                    "1234567890",
                    "987654321",
                    "654321",
                    sampleAddress,
                    sampleCountry,
                    sampleCity,
                    sampleCity,
                    "1234567890",
                    "+982112345678",
                    "+989123456789",
                    sampleEmail,
                    sampleWebsite,
                    sampleDescription,
                    Decimal.of(50000L),
                    true,
                    sampleGroup,
                    true,
                    true,
                    true,
                    true,
                    Decimal.of(2000L),
                    Decimal.of(1000L),
                    Decimal.of(1000L),
                    Decimal.of(1500L),
                    Decimal.of(500L),
                    false,
                ),
            )
        }
        val lazyContactItems = flowOf(PagingData.from(sampleContacts)).collectAsLazyPagingItems()

        // Lazy paging groups for preview (sample data)
        val sampleGroups = remember(sampleName) {
            // Two sample groups keyed only on the name string. The second appends " 2" so the two
            // entries differ; for example, a name "Name" gives "Name" and "Name 2".
            mutableListOf(
                GroupItemResponse(
                    id = 1L,
                    name = sampleName,
                ),
                GroupItemResponse(
                    id = 2L,
                    name = "$sampleName 2",
                ),
            )
        }
        val lazyGroupItems = flowOf(PagingData.from(sampleGroups)).collectAsLazyPagingItems()

        ContactContent(
            pagingItems = lazyContactItems,
            groupPagingItems = lazyGroupItems,
            selectedContactIds = mutableStateListOf(1L),
        )
    }

    /**
     * Header row of the contact table, with cells placed in call order within the RowScope. Select
     * is the only call given isSelectAllChecked = true, and Active is the only one flagged
     * isLastColumn = true. Adding a column after Active therefore means moving that flag to the
     * new last call.
     */
    internal val lambdaMinus666834971: @Composable RowScope.() -> Unit = {
        HeaderColumnContent(
            column = ContactColumn.Select,
            isSelectAllChecked = true,
        )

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

        HeaderColumnContent(
            column = ContactColumn.Active,
            isLastColumn = true,
        )
    }
}
