/*
 * Holds reusable composable lambdas as properties of one object, so each is built once when the
 * object initializes and every caller shares the same instance. Most fill button RowScope slots
 * with Text at 13.5sp. Each of those reads a localized string by TextKey and a color role from the
 * current MaterialTheme. Two are plain slots: an empty body and the standard bottom-sheet drag
 * handle. The last builds three fixed BusinessItemResponse entries and hands them to
 * BusinessContent as lazy paging items.
 */
package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.sp
import androidx.paging.PagingData
import androidx.paging.compose.collectAsLazyPagingItems
import com.garvatia.aino.data.model.BusinessInvite
import com.garvatia.aino.data.model.BusinessItemResponse
import com.garvatia.aino.data.model.BusinessMembershipType
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.Currency
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource
import io.github.kormium.decimal.Decimal
import kotlinx.coroutines.flow.flowOf

object ComposableSingletons {

    /**
     * Draws nothing, for composable slots that must be filled but should show no content.
     */
    internal val emptyContent: @Composable () -> Unit = {
    }

    internal val manageAccountButtonContent: @Composable (RowScope.() -> Unit) = {
        Text(
            text = stringResource(TextKey.manage_account),
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 13.5.sp,
        )
    }

    /**
     * Uses onError, the Material color role meant for content drawn on an error-colored container.
     */
    internal val signOutButtonContent: @Composable (RowScope.() -> Unit) = {
        Text(
            text = stringResource(TextKey.sign_out),
            color = MaterialTheme.colorScheme.onError,
            fontSize = 13.5.sp,
        )
    }

    /**
     * Uses onPrimaryContainer, the color role for content on a primary-container background.
     */
    internal val rejectRequestButtonContent: @Composable (RowScope.() -> Unit) = {
        Text(
            text = stringResource(TextKey.reject_request),
            color = MaterialTheme.colorScheme.onPrimaryContainer,
            fontSize = 13.5.sp,
        )
    }

    /**
     * Delegates to the Material3 default handle so the sheet's grab bar keeps the theme's standard
     * look.
     */
    internal val dragHandleContent: @Composable () -> Unit = {
        BottomSheetDefaults.DragHandle()
    }

    /**
     * Uses onSurfaceVariant, the lower-emphasis color role, unlike the other button labels here.
     */
    internal val cancelButtonContent: @Composable (RowScope.() -> Unit) = {
        Text(
            text = stringResource(TextKey.cancel),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 13.5.sp,
        )
    }

    /**
     * The list is remembered with the localized label as its key, so a change of language rebuilds
     * it with new names. For a label L the names become "L 1", "L 2" and "L 3". The list goes
     * through PagingData.from into a single-value flow, so collectAsLazyPagingItems sees exactly
     * one page.
     */
    internal val businessContent: @Composable () -> Unit = {
        val businessLabel = stringResource(TextKey.business)

        val lazyItems = remember(businessLabel) {
            // The entries differ only in id, name, access, type and isDefault. They are 1:
            // accepted owner, 2: invited manager, and 3: accepted manager set as default.
            mutableStateListOf(
                BusinessItemResponse(
                    id = 1,
                    referenceNumber = 1,
                    isDeleted = false,
                    name = "$businessLabel 1",
                    timezone = 0,
                    currency = Currency.IRR,
                    calendar = CalendarType.JALALI,
                    maximumRetryCount = Decimal.of(9L),
                    access = BusinessInvite.ACCEPTED,
                    type = BusinessMembershipType.OWNER,
                    isDefault = false,
                ),
                BusinessItemResponse(
                    id = 2,
                    referenceNumber = 2,
                    isDeleted = false,
                    name = "$businessLabel 2",
                    timezone = 0,
                    currency = Currency.IRR,
                    calendar = CalendarType.JALALI,
                    maximumRetryCount = Decimal.of(9L),
                    access = BusinessInvite.INVITED,
                    type = BusinessMembershipType.MANAGER,
                    isDefault = false,
                ),
                BusinessItemResponse(
                    id = 3,
                    referenceNumber = 3,
                    isDeleted = false,
                    name = "$businessLabel 3",
                    timezone = 0,
                    currency = Currency.IRR,
                    calendar = CalendarType.JALALI,
                    maximumRetryCount = Decimal.of(9L),
                    access = BusinessInvite.ACCEPTED,
                    type = BusinessMembershipType.MANAGER,
                    isDefault = true,
                ),
            )
        }

        BusinessContent(
            businessItemFlow = flowOf(PagingData.from(lazyItems)).collectAsLazyPagingItems(),
        )
    }
}
