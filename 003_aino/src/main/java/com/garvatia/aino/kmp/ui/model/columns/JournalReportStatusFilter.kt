/*
 * Lists the status choices for filtering the journal report. Each choice pairs an optional
 * DocumentStatus with a localized title.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.DocumentStatus
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.FilterListType
import com.garvatia.aino.kmp.ui.utils.stringResource

enum class JournalReportStatusFilter(
    val status: DocumentStatus?,
    override val titleKey: @Composable () -> String,
) : FilterListType {
    /**
     * ALL is the only entry whose status is null; it maps to no single DocumentStatus.
     */
    ALL(null, { stringResource(TextKey.all) }),
    DRAFT(DocumentStatus.DRAFT, { stringResource(TextKey.draft) }),
    /**
     * The title key here is approved, not confirmed, although the status is CONFIRMED.
     */
    CONFIRMED(DocumentStatus.CONFIRMED, { stringResource(TextKey.approved) }),
    MANUAL(DocumentStatus.MANUAL, { stringResource(TextKey.manual) }),
    AUTOMATIC(DocumentStatus.AUTOMATIC, { stringResource(TextKey.automatic) })
}
