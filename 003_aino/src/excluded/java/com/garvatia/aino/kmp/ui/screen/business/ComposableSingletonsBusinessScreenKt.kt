/*
 * Holds seven composable content blocks for the business screen as shared single instances, each
 * built once in this object's init block and read through an internal field. Four are RowScope
 * text labels, one is an empty block, one is a bottom-sheet drag handle, and one renders
 * BusinessContent over three sample businesses. Each block is wrapped by composableLambdaInstance
 * and cast to the plain function type its field declares.
 */
package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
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

/**
 * The suppression covers the casts from composableLambdaInstance results to the Function2 and
 * Function3 field types below.
 */
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$BusinessScreenKt` {
    /**
     * Each field is a val with no initializer, so init must assign it exactly once before the
     * object can be used.
     */
    internal val `lambda$556378462`: Function2<Composer, Int, Unit>

    internal val `lambda$_1844016525`: Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$2002940316`: Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$1881463022`: Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$_824043176`: Function2<Composer, Int, Unit>

    internal val `lambda$_760737496`: Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$_414483391`: Function2<Composer, Int, Unit>

    /**
     * The local lambdas are declared first and then wrapped, so each field receives a block whose
     * content is fixed for the object's lifetime.
     */
    init {
        // The empty block draws nothing, which suits slots that take optional content.
        val emptyContent: @Composable () -> Unit = {}
        `lambda$556378462` = composableLambdaInstance(
            556378462,
            false,
            emptyContent
        ) as Function2<Composer, Int, Unit>

        // All four text labels use the same 13.5 sp size and differ only in their text key and
        // color-scheme role.
        val manageAccountContent: @Composable RowScope.() -> Unit = {
            Text(
                text = stringResource(TextKey.manage_account),
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 13.5.sp
            )
        }
        `lambda$_1844016525` = composableLambdaInstance(
            -1844016525,
            false,
            manageAccountContent
        ) as Function3<RowScope, Composer, Int, Unit>

        // The onError color sets the sign-out label apart from the onSurface manage-account label
        // above.
        val signOutContent: @Composable RowScope.() -> Unit = {
            Text(
                text = stringResource(TextKey.sign_out),
                color = MaterialTheme.colorScheme.onError,
                fontSize = 13.5.sp
            )
        }
        `lambda$2002940316` = composableLambdaInstance(
            2002940316,
            false,
            signOutContent
        ) as Function3<RowScope, Composer, Int, Unit>

        // The reject label uses onPrimaryContainer, so it reads against a primary-container
        // background.
        val rejectRequestContent: @Composable RowScope.() -> Unit = {
            Text(
                text = stringResource(TextKey.reject_request),
                color = MaterialTheme.colorScheme.onPrimaryContainer,
                fontSize = 13.5.sp
            )
        }
        `lambda$1881463022` = composableLambdaInstance(
            1881463022,
            false,
            rejectRequestContent
        ) as Function3<RowScope, Composer, Int, Unit>

        // Only the default drag handle is drawn here, with no extra modifier or styling.
        val dragHandleContent: @Composable () -> Unit = {
            BottomSheetDefaults.DragHandle()
        }
        `lambda$_824043176` = composableLambdaInstance(
            -824043176,
            false,
            dragHandleContent
        ) as Function2<Composer, Int, Unit>

        // The cancel label uses the muted onSurfaceVariant role.
        val cancelContent: @Composable RowScope.() -> Unit = {
            Text(
                text = stringResource(TextKey.cancel),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.5.sp
            )
        }
        `lambda$_760737496` = composableLambdaInstance(
            -760737496,
            false,
            cancelContent
        ) as Function3<RowScope, Composer, Int, Unit>

        // The localized business label is read first because both the item names and the remember
        // key depend on it.
        val businessContent: @Composable () -> Unit = {
            val businessLabel = stringResource(TextKey.business)
            // Sample businesses shown through a single-page paging flow
            val businesses = remember(businessLabel) {
                // The three items get ids 1 to 3 and names such as "Business 1" when the label is
                // "Business". They differ in invite status, membership type and one boolean set
                // only on the third. Keying remember on the label rebuilds the list when the text
                // changes.
                mutableStateListOf(
                    BusinessItemResponse(1L, 1L, null, false, false, "", "$businessLabel 1", 0L, Currency.IRR, CalendarType.JALALI, Decimal.of(9L), BusinessInvite.ACCEPTED, BusinessMembershipType.OWNER, false, 0, false, false, false, false, false, false, null, null),
                    BusinessItemResponse(2L, 2L, null, false, false, "", "$businessLabel 2", 0L, Currency.IRR, CalendarType.JALALI, Decimal.of(9L), BusinessInvite.INVITED, BusinessMembershipType.MANAGER, false, 0, false, false, false, false, false, false, null, null),
                    BusinessItemResponse(3L, 3L, null, false, false, "", "$businessLabel 3", 0L, Currency.IRR, CalendarType.JALALI, Decimal.of(9L), BusinessInvite.ACCEPTED, BusinessMembershipType.MANAGER, false, 0, false, false, true, false, false, false, null, null)
                )
            }
            val lazyPagingItems = flowOf(PagingData.from(businesses)).collectAsLazyPagingItems()
            BusinessContent(lazyPagingItems)
        }
        // This block is exposed as a Function2, so callers invoke it like the empty and
        // drag-handle blocks, with no RowScope receiver.
        `lambda$_414483391` = composableLambdaInstance(
            -414483391,
            false,
            businessContent
        ) as Function2<Composer, Int, Unit>
    }
}
