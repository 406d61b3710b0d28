package com.garvatia.aino.kmp.ui.screen.user

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.Language
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Column content of the phone screen: the language picker, the horizontal pager and the row of
// page indicator buttons.
@Composable
private fun ColumnScope.IntroContent(
    language: Language,
    onLanguageChange: (Language) -> Unit,
    pagerState: PagerState,
    pageCount: Int,
    pagerStateScope: CoroutineScope
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {

        Spacer(modifier = Modifier.height(10.dp))
        // Keyed on onLanguageChange, this keeps the same lambda across recompositions until the
        // callback itself changes.
        val onLanguageChanged = remember(onLanguageChange) {
            { it: Language ->
                onLanguageChange(it)
            }
        }
        LanguageDropdown(
            selected = language,
            onSelected = onLanguageChanged,
            modifier = Modifier.align(Alignment.CenterHorizontally)
        )
        // heightIn sets the pager's size limits, so pages neither collapse nor stretch on very
        // short or tall screens.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 300.dp, max = 600.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // weight(1f) gives the pager whatever the 300 to 600 dp column leaves after the 40 dp
            // indicator row, so the pager gets 260 to 560 dp.
            HorizontalPager(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                state = pagerState
            ) {
                introPage(index = it, phone = true)
            }
            // Page indicators; tapping one scrolls the pager to that page.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
                content = {
                    repeat(pageCount) { iteration ->
                        val color =
                            if (pagerState.currentPage == iteration) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.secondaryContainer
                        // The current page's indicator is 25 dp wide and the others are 9 dp. At 9
                        // dp high with CircleShape, this gives round dots and one pill.
                        val width =
                            if (pagerState.currentPage == iteration) 25.dp else 9.dp
                        Button(
                            modifier = Modifier
                                .padding(2.dp)
                                .height(9.dp)
                                .pointerHoverIcon(PointerIcon.Hand)
                                .width(
                                    width = width
                                ),
                            shape = CircleShape,
                            colors = ButtonDefaults.buttonColors(
                                containerColor = color
                            ),
                            onClick = {
                                pagerStateScope.launch {
                                    // animateScrollToPage suspends, so it runs in pagerStateScope
                                    // rather than in onClick itself; a tap during an earlier
                                    // animation starts another scroll that takes over.
                                    pagerState.animateScrollToPage(iteration)
                                }
                            }
                        ) {}
                        // With the 2 dp padding on each side, indicators end up 6 dp apart.
                        Spacer(modifier = Modifier.width(2.dp))
                    }

                })
        }
    }
}
