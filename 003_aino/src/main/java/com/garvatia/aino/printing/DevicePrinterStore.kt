/*
 * Keeps a device's saved printers and its per-usage default printers as one JSON string under a
 * single preferences key. Every read goes through decode. It rejects an unknown version, a
 * negative revision, duplicate or blank ids, blank names, and defaults that name missing printers.
 * save, remove, setDefault and migrate each pass a change function to update. Under a shared
 * mutex, update decodes the current value, applies the change, and writes the result with the
 * revision raised by one, but only when something changed. observe delivers each stored value as a
 * Result, so bad data reaches collectors as a failure.
 */
package com.garvatia.aino.printing

import com.garvatia.aino.data.model.Language
import com.garvatia.aino.i18n.LocalizedException
import com.garvatia.aino.i18n.LocalizedFailure
import com.garvatia.aino.i18n.LocalizedStateException
import com.garvatia.aino.i18n.Strings
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.platform.PreferencesHelper
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import org.koin.compose.koinInject

class DevicePrinterStore(private val preferences: PreferencesHelper) {
    // Only malformed input is wrapped; localized validation failures pass through unchanged.
    private inline fun <reified T> decodeStored(raw: String): T =
        try {
            json.decodeFromString<T>(raw)
        } catch (error: IllegalArgumentException) {
            if (error !is LocalizedFailure && error.cause !is LocalizedFailure) throw PrinterSettingsDecodeException(error)
            throw error
        }

    private fun decode(raw: String): DevicePrinters {
        // An absent or blank value decodes to a default DevicePrinters() instead of failing.
        if (raw.isBlank()) return DevicePrinters()
        val stored = decodeStored<DevicePrinters>(raw)
        if (stored.version != 1) {
            throw LocalizedException(
                TextKey.printer_settings_version,
                emptyList(),
                Strings.text(TextKey.printer_settings_version, Language.EN)
            )
        }
        if (stored.revision < 0) {
            throw LocalizedException(
                TextKey.printer_settings_revision,
                emptyList(),
                Strings.text(TextKey.printer_settings_revision, Language.EN)
            )
        }
        // Ids [a, b, a] give 2 distinct ids against a list size of 3, so the list is rejected.
        if (stored.printers.map { it.id }.distinct().size != stored.printers.size) {
            throw LocalizedException(
                TextKey.duplicate_printers,
                emptyList(),
                Strings.text(TextKey.duplicate_printers, Language.EN)
            )
        }
        if (stored.printers.any {
                it.id.isBlank()
                    || it.name.isBlank()
            }
        ) {
            throw LocalizedException(
                TextKey.invalid_saved_printer,
                emptyList(),
                Strings.text(TextKey.invalid_saved_printer, Language.EN)
            )
        }
        // listOfNotNull drops unset defaults, so only defaults that are set must name a stored
        // printer. For example, invoiceDefault = "x" with no printer "x" fails, while both
        // defaults null passes.
        if (listOfNotNull(stored.invoiceDefault, stored.labelDefault).any { id ->
                stored.printers.none { it.id == id }
            }
        ) throw LocalizedException(
            TextKey.default_printer_missing,
            emptyList(),
            Strings.text(TextKey.default_printer_missing, Language.EN)
        )
        return stored
    }

    /**
     * runCatching turns a decode failure into Result.failure, so one bad value does not end the
     * flow and later values are still emitted.
     */
    fun observe(): Flow<Result<DevicePrinters>> =
        preferences.getString(KEY).map { raw -> runCatching { decode(raw) } }

    private suspend fun update(
        change: suspend (DevicePrinters) -> DevicePrinters
    ): DevicePrinters = mutex.withLock {
        // Reading inside the lock makes the change see the latest stored value. A decode failure
        // here aborts before anything is written.
        val current = decode(preferences.getString(KEY).first())
        val changed = change(current)
        // When the result equals the current value, nothing is written and the revision stays the
        // same.
        if (changed == current) return@withLock current
        // Long.MAX_VALUE + 1 would wrap to Long.MIN_VALUE, which decode rejects as a negative
        // revision. This check stops the write first.
        if (current.revision == Long.MAX_VALUE) {
            throw LocalizedStateException(
                TextKey.printer_revision_limit,
                emptyList(),
                Strings.text(TextKey.printer_revision_limit, Language.EN)
            )
        }
        // The revision always comes from current, so a change function cannot set it.
        val next = changed.copy(revision = current.revision + 1)
        preferences.setString(KEY, json.encodeToString(next))
        next
    }

    @OptIn(ExperimentalUuidApi::class)
    suspend fun save(
        id: String?,
        name: String,
        profile: PrinterProfile,
        expected: SavedPrinter? = null
    ): SavedPrinter {
        // The name is checked after trimming: "   " fails, and so do 81 characters. The trimmed
        // form is the one stored.
        if (name.trim().isEmpty() || name.trim().length > 80)
            throw LocalizedException(
                TextKey.enter_printer_name,
                emptyList(),
                Strings.text(TextKey.enter_printer_name, Language.EN)
            )
        if (profile.connection == PrinterConnection.SYSTEM)
            throw LocalizedException(
                TextKey.select_printer_connection,
                emptyList(),
                Strings.text(TextKey.select_printer_connection, Language.EN)
            )
        // feedLines is forced to 1 on every saved profile, replacing the caller's value, before
        // validation runs.
        val normalized =
            profile.copy(options = profile.options.copy(feedLines = 1))
        normalized.validate()
        if (!normalized.usesDriver) normalized.options.validateDirect()
        // A null id gets a fresh random UUID. The printer built here is exactly what is written
        // and returned.
        val printer = SavedPrinter(id ?: Uuid.random().toString(), name.trim(), normalized)
        // Validation above runs outside the lock; only the list change runs under the mutex.
        update { current -> printerSaveChange(current, id, expected, printer) }
        return printer
    }

    suspend fun remove(id: String): DevicePrinters = update { current ->
        printerRemoveChange(current, id)
    }

    suspend fun setDefault(usage: PrinterUsage, id: String?): DevicePrinters = update { current ->
        printerSetDefaultChange(current, usage, id)
    }

    /**
     * The store itself is passed in so the change can read the legacy key from the same
     * preferences.
     */
    suspend fun migrate(legacyKey: String, usage: PrinterUsage): DevicePrinters = update { current ->
        printerMigrateChange(current, this, legacyKey, usage)
    }

    // A new printer (null id) is appended; an edit replaces the stored printer in place, and fails
    // when it is gone or, with expected given, was changed meanwhile.
    private fun printerSaveChange(
        current: DevicePrinters,
        id: String?,
        expected: SavedPrinter?,
        printer: SavedPrinter,
    ): DevicePrinters {
        if (id == null) return current.copy(printers = current.printers + printer)
        val stored = current.printers.firstOrNull { it.id == id }
            ?: throw LocalizedStateException(TextKey.printer_missing, emptyList(), Strings.text(TextKey.printer_missing, Language.EN))
        // A printer edited elsewhere since the caller read expected no longer equals stored, so
        // the save is refused.
        if (expected != null && stored != expected) {
            throw LocalizedStateException(TextKey.printer_changed, emptyList(), Strings.text(TextKey.printer_changed, Language.EN))
        }
        // map keeps the edited printer at its original position in the list.
        return current.copy(printers = current.printers.map { if (it.id == id) printer else it })
    }

    // Removing a printer also clears the defaults that named it, so decode keeps accepting the list.
    private fun printerRemoveChange(current: DevicePrinters, id: String): DevicePrinters =
        PrinterUsage.entries.fold(current.copy(printers = current.printers.filterNot { it.id == id })) { list, usage ->
            if (list.defaultId(usage) == id) list.withDefault(usage, null) else list
        }

    // A null id falls back to the system printer; any other id must name a saved printer.
    private fun printerSetDefaultChange(current: DevicePrinters, usage: PrinterUsage, id: String?): DevicePrinters {
        if (id != null && current.printers.none { it.id == id }) {
            throw LocalizedStateException(TextKey.printer_missing, emptyList(), Strings.text(TextKey.printer_missing, Language.EN))
        }
        return current.withDefault(usage, id)
    }

    // Moves a profile saved under a legacy key into the list once; a legacy system printer has
    // nothing to move. The key is remembered, so later calls leave the list unchanged.
    @OptIn(ExperimentalUuidApi::class)
    private suspend fun printerMigrateChange(
        current: DevicePrinters,
        store: DevicePrinterStore,
        legacyKey: String,
        usage: PrinterUsage,
    ): DevicePrinters {
        // The key is recorded before the legacy value is read, so blank or system legacy values
        // also mark it as done.
        if (legacyKey in current.migratedKeys) return current
        val migrated = current.copy(migratedKeys = current.migratedKeys + legacyKey)
        val raw = store.preferences.getString(legacyKey).first()
        if (raw.isBlank()) return migrated
        // A malformed legacy value throws here and aborts update. The key is then not recorded, so
        // a later call tries again.
        val profile = decodeStored<PrinterProfile>(raw)
        if (profile.connection == PrinterConnection.SYSTEM) return migrated
        // The name falls back to the English thermal-printer text when the profile has no model.
        val name = profile.options.model?.displayName ?: Strings.text(TextKey.thermal_printer, Language.EN)
        val printer = SavedPrinter(Uuid.random().toString(), name, profile)
        val added = migrated.copy(printers = migrated.printers + printer)
        // The migrated printer becomes the default only when that usage has none yet.
        return if (added.defaultId(usage) == null) added.withDefault(usage, printer.id) else added
    }

    companion object {
        const val KEY = "device_printers_v1"

        /**
         * Because the mutex is in the companion object, every store instance in the process shares
         * it, so updates from separate instances never interleave.
         */
        private val mutex = Mutex()

        /**
         * ignoreUnknownKeys lets stored JSON carry extra fields. encodeDefaults still writes
         * fields that are left at their default values.
         */
        private val json = Json {
            ignoreUnknownKeys = true
            encodeDefaults = true
        }
    }
}

/**
 * remember keyed on preferences creates a new store only when the injected helper changes.
 */
@Composable
fun rememberDevicePrinterStore(
    preferences: PreferencesHelper = koinInject(),
): DevicePrinterStore = remember(preferences) { DevicePrinterStore(preferences) }
