/*
 * Edits the notification rules of the current business. The screen collects the coordinator's
 * state, loading and saving flows and takes the settings stored for this business. It keeps them
 * in a local draft that every rule card reads and writes, and Save hands that draft to the
 * coordinator. The coordinator is activated for the business in an effect keyed on it. Each card
 * receives the full kind list and its own index.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.garvatia.aino.data.model.NotificationKind
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalBusinessNavController
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.kmp.notifications.NotificationCoordinator
import com.garvatia.aino.kmp.notifications.NotificationRuleItem
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import com.garvatia.aino.kmp.ui.utils.stringResource
import org.koin.compose.koinInject

/**
 * The notification rules of the current business: one card a kind, edited on a draft of the
 * coordinator's settings and saved through it.
 */
@Composable
fun NotificationSettingScreen(
    coordinator: NotificationCoordinator = koinInject(),
    business: BusinessValue = koinInject(),
    businessNavController: NavHostController = LocalBusinessNavController.current,
) {
    // The feed state may hold several businesses; forBusiness below picks the one shown here.
    val feedState by coordinator.state.collectAsState()
    val loading by coordinator.loading.collectAsState()
    // Kept as a State object, not delegated, because the cards take the State itself and read its
    // current value when they need it.
    val saving = coordinator.saving.collectAsState()
    val settings = feedState.forBusiness(business).settings
    // The draft follows the loaded settings until the user edits it.
    val draft = remember(settings) { mutableStateOf(settings) }
    // This one permission decides both the Save button and whether each card can be edited.
    val canEdit = business.accessProfile.hasPermission("settings.notifications")
    // Every NotificationKind gets a card, in declaration order.
    val items = NotificationKind.entries

    // Runs on entry and again whenever a different business is passed in.
    LaunchedEffect(business) { coordinator.activate(business) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Save is enabled only while the user may edit, nothing is loading or saving, and the
        // draft differs from the loaded settings. The draft is remembered with settings as its
        // key, so when new settings arrive it is reset to them and the button turns off again.
        Scaffold(
            modifier = Modifier
                .fillMaxHeight()
                .screenContentMaxWidth(),
            topBar = {
                AppBar(
                    title = stringResource(TextKey.notification_settings),
                    onBackClick = { businessNavController.navigateUp() },
                    showMoreButton = true,
                    moreButtons = {
                        TextButton(
                            enabled = canEdit && !loading && !saving.value && draft.value != settings,
                            onClick = { coordinator.save(draft.value) }
                        ) { Text(stringResource(TextKey.save)) }
                    }
                )
            },
            containerColor = MaterialTheme.colorScheme.background
        ) { paddingValues ->
            LazyVerticalGrid(
                columns = GridCells.Adaptive(420.dp),
                modifier = Modifier.fillMaxSize().padding(paddingValues),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Keying by the kind's name ties each card's composition state to its kind rather
                // than its position. Adaptive(420.dp) fits as many columns of at least 420dp as
                // the width allows.
                items(items.size, key = { items[it].name }) { index ->
                    NotificationRuleItem(items, canEdit, business, loading, draft, saving, index)
                }
            }
        }
    }
}
