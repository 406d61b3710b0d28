package com.garvatia.aino.kmp.data.di

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import com.garvatia.aino.kmp.data.repository.ContactRepository
import com.garvatia.aino.kmp.ui.viewmodel.ContactViewModel
import com.garvatia.aino.platform.PreferencesHelper
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertSame
import okio.Path.Companion.toOkioPath
import org.koin.dsl.koinApplication
import org.koin.dsl.module

/**
 * The module list initKoin loads, with overrides off as there, resolves a business repository and a
 * view model over it; the platform module gives only the preferences store.
 */
class AppKoinModulesTest {
    @Test
    fun resolvesRepositoryAndViewModel() {
        val file = Files.createTempDirectory("koin").resolve("app.preferences_pb")
        val platformModule = module {
            single { PreferencesHelper(PreferenceDataStoreFactory.createWithPath(produceFile = { file.toOkioPath() })) }
        }
        val koin = koinApplication {
            allowOverride(false)
            modules(appKoinModules(platformModule))
        }.koin
        val repository = koin.get<ContactRepository>()
        assertSame(repository, koin.get<ContactViewModel>().contactRepository)
    }
}
