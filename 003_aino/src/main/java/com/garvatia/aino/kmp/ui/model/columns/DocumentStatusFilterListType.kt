/*
 * Lists the document status choices offered in a filter, each paired with a composable lambda that
 * resolves its localized label.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.FilterListType
import com.garvatia.aino.kmp.ui.utils.stringResource

enum class DocumentStatusFilterListType(override val titleKey: @Composable () -> String = { "" }) : FilterListType {
    ALL(titleKey = { stringResource(TextKey.all) }),
    DRAFT(titleKey = { stringResource(TextKey.draft) }),
    CONFIRMED(titleKey = { stringResource(TextKey.approved) }),
    MANUAL(titleKey = { stringResource(TextKey.manual) }),
    AUTOMATIC(titleKey = { stringResource(TextKey.automatic) });
}
