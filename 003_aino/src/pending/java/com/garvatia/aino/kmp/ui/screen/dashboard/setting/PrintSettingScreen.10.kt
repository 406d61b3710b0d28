package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.garvatia.aino.kmp.ui.component.MyTab
import com.garvatia.aino.kmp.ui.utils.clearField

@Composable
private fun PrintSettingPagerBody(
    pagerState: PagerState,
    tabItems: List<TabItem>,
    onTabSelected: (Int) -> Unit,
    sectionStates: List<PrintSettingSectionState>,
    gridColumns: Int,
    pickImage: (String) -> Unit,
    showSignatureDrawDialog: MutableState<String?>,
    onViewImage: (String) -> Unit,
    activeSignatureImageState: MutableState<Boolean?>,
    paddingValues: PaddingValues,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        MyTab(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 15.dp, vertical = 10.dp),
            selectedTabIndex = pagerState.currentPage,
            tabItems = tabItems,
            scrollable = true,
            onTabSelected = onTabSelected
        )
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
        ) { page ->
            val sectionState = sectionStates[page]
            when (sectionState) {
                is PrintSettingSectionState.Comment -> {
                    PrintSettingCommentSection(state = sectionState)
                }

                is PrintSettingSectionState.Print -> {
                    PrintSettingSwitchSection(
                        state = sectionState,
                        gridColumns = gridColumns
                    )
                }

                is PrintSettingSectionState.Signature -> {
                    PrintSettingSignatureSection(
                        state = sectionState,
                        pickImage = pickImage,
                        onEditSignature = { showSignatureDrawDialog.value = it },
                        onViewSignature = onViewImage,
                        activeSignatureImage = activeSignatureImageState.value ?: false
                    )
                }
            }
        }
    }
}

@Composable
private fun SignatureActionButtonIcon(
    iconSize: Dp,
    icon: ImageVector,
    contentDescription: String,
    contentColor: Color
) {
    Icon(
        imageVector = icon,
        contentDescription = contentDescription,
        modifier = Modifier.size(iconSize),
        tint = contentColor
    )
}

private fun clearSignatureField(field: SignatureFieldState) {
    clearField(field.textField)
}

private fun setSignatureFieldValue(field: SignatureFieldState, value: TextFieldValue) {
    // Replaces the whole TextFieldValue, text and selection alike.
    field.textField.textField.value = value
}
