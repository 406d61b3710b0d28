/*
 * Settings of a business and its financial year on the stand-in: business, financial and year
 * information and their edits, logo, preferences (with their images), notification feed (made
 * from the year's records) and settings, onboarding tour, and backups.
 */
package com.garvatia.aino.stub.server

import com.garvatia.aino.data.model.BackupIdRequest
import com.garvatia.aino.data.model.BackupItemResponse
import com.garvatia.aino.data.model.BackupDataResponse
import com.garvatia.aino.data.model.BackupType
import com.garvatia.aino.data.model.BackupTypeRequest
import com.garvatia.aino.data.model.BusinessInformationResponse
import com.garvatia.aino.data.model.EditBusinessRequest
import com.garvatia.aino.data.model.EditFinancialRequest
import com.garvatia.aino.data.model.EditFinancialYearRequest
import com.garvatia.aino.data.model.EditPreferenceRequest
import com.garvatia.aino.data.model.FinancialInformationResponse
import com.garvatia.aino.data.model.FinancialYearInformationResponse
import com.garvatia.aino.data.model.NotificationFeed
import com.garvatia.aino.data.model.NotificationReadRequest
import com.garvatia.aino.data.model.NotificationSettings
import com.garvatia.aino.data.model.OnboardingTourAction
import com.garvatia.aino.data.model.OnboardingTourResponse
import com.garvatia.aino.data.model.OnboardingTourStatus
import com.garvatia.aino.data.model.PreferenceItemResponse
import com.garvatia.aino.data.model.PreferenceKey
import com.garvatia.aino.data.model.PreferenceListResponse
import com.garvatia.aino.data.model.RestoreBackupRequest
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.UpdateOnboardingTourRequest
import com.garvatia.aino.data.model.WebPushRegistration
import com.garvatia.aino.data.model.NotificationDeviceRequest
import com.garvatia.aino.data.remote.resources.Api
import com.garvatia.aino.data.model.AppNotification
import com.garvatia.aino.data.model.Language
import com.garvatia.aino.data.model.NotificationKind
import com.garvatia.aino.i18n.Strings
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.notifications.titleResource
import io.ktor.http.HttpHeaders
import java.time.LocalDate
import java.time.ZoneId
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.resources.get
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.server.routing.Route

/** A year's preferences: values by key, and the images of image preferences by name. */
class Preferences {
    val values = LinkedHashMap<PreferenceKey, String>()
    val images = HashMap<String, ByteArray>()
}

/** A year's notification state. */
class Notifications {
    var settings = NotificationSettings()
    val read = HashSet<String>()
    val devices = HashMap<String, WebPushRegistration>()
}

/**
 * The year's feed under the rules of settings, made from its records: an unsettled sale or purchase
 * invoice with a due date and a cheque not yet collected or returned fall due on their date, shown
 * daysBefore days ahead at minuteOfDay in the rules' zone; a product whose stock is down to its
 * reorder point is shown today at that minute. A rule turned off makes none; texts follow the
 * caller's language.
 */
fun Caller.notificationFeed(settings: NotificationSettings): NotificationFeed {
    val language = Language.entries.firstOrNull { it.name.equals(call.request.headers[HttpHeaders.AcceptLanguage], true) }
        ?: store.locked { inBusiness.info.language }
    val zone = ZoneId.of(settings.timeZone)
    val today = LocalDate.now(zone).toString()
    val read = store.locked { inYear.notifications.read.toSet() }
    val currency = store.locked { inBusiness.info.currency.name }
    val due = ArrayList<Triple<NotificationKind, String, Pair<Long, String>>>()
    all("invoice").filter { !it.bool("draft") && it.day("due_date").isNotEmpty() }.map { invoiceItem(it) }
        .filter { it.dec("remaining_price").signum() > 0 }.forEach {
            val kind = when (it.str("invoice_type")) { "SALE" -> NotificationKind.SALE_DUE; "PURCHASE" -> NotificationKind.PURCHASE_DUE; else -> return@forEach }
            val text = Strings.text(TextKey.notification_invoice_description, language, it.long("invoice_number"),
                it.str("contact_name").let { name -> if (name.isBlank()) "" else " • $name" }, plain(it.day("due_date")), shown("", it.dec("remaining_price").toPlainString()), currency)
            due += Triple(kind, it.day("due_date"), it.long("id")!! to text)
        }
    all("cheque").filter { it.str("status") == "REGULAR" && it.day().isNotEmpty() }.map { chequeItem(it) }.forEach {
        val kind = if (it.str("direction") == "PAYMENT") NotificationKind.PAID_CHEQUE_DUE else NotificationKind.RECEIVED_CHEQUE_DUE
        val text = Strings.text(TextKey.notification_cheque_description, language, it.str("number"),
            it.str("contact_name").let { name -> if (name.isBlank()) "" else " • $name" }, plain(it.day()), shown("", it.dec("amount_price").toPlainString()), currency)
        due += Triple(kind, it.day(), it.long("id")!! to text)
    }
    all("product").filter { it.dec("reorder_point").signum() > 0 }.map { productItem(it) }
        .filter { it.dec("inventory") <= it.dec("reorder_point") }.forEach {
            val text = Strings.text(TextKey.notification_stock_description, language, it.str("name"), it.dec("inventory").toPlainString(),
                it.str("main_unit"), it.dec("reorder_point").toPlainString())
            due += Triple(NotificationKind.REORDER_POINT, today, it.long("id")!! to text)
        }
    val items = due.filter { (kind) -> settings.rule(kind).enabled }.map { (kind, day, entity) ->
        val rule = settings.rule(kind)
        val shownOn = if (kind == NotificationKind.REORDER_POINT) LocalDate.parse(day) else LocalDate.parse(day).minusDays(rule.daysBefore.toLong())
        val id = "${kind.name}-${entity.first}-$day"
        AppNotification(
            id = id, kind = kind, entityId = entity.first, businessId = inBusiness.id, financialYearId = inYear.id,
            title = Strings.text(kind.titleResource, language), description = entity.second,
            scheduledAt = shownOn.atStartOfDay(zone).plusMinutes(rule.minuteOfDay.toLong()).toInstant().toEpochMilli(),
            dueDate = if (kind == NotificationKind.REORDER_POINT) null else kotlinx.datetime.LocalDate.parse(day), read = id in read, language = language,
        )
    }
    return NotificationFeed(settings = settings, items = items, serverTime = System.currentTimeMillis())
}

val Store.FinancialYear.preferences: Preferences get() = settings.part("preferences") { Preferences() }
val Store.FinancialYear.notifications: Notifications get() = settings.part("notifications") { Notifications() }
var Store.FinancialYear.tourStatus: OnboardingTourStatus
    get() = settings.getOrElse("tour") { OnboardingTourStatus.NOT_STARTED } as OnboardingTourStatus
    set(value) { settings["tour"] = value }

fun Route.settingsRoutes(store: Store) {
    inYear<Api.User.Business.FinancialYear.Setting.BusinessInformation>(store) {
        val business = inBusiness
        ok(store.locked { business.information() })
    }

    // A multipart body: the "payload" EditBusinessRequest and an optional new "image".
    inYear<Api.User.Business.FinancialYear.Setting.EditBusiness>(store) {
        val (texts, files) = parts()
        val request = payload<EditBusinessRequest>(texts)
        if (request.name.isBlank()) refuse(StatusResponse.BadRequest)
        val business = inBusiness
        store.locked {
            business.info = business.info.copy(
                name = request.name, legalName = request.legalName, businessType = request.businessType,
                activity = request.activity, nationalId = request.nationalId, economicCode = request.economicCode,
                registrationNumber = request.registrationNumber, country = request.country, area = request.area,
                city = request.city, postalCode = request.postalCode, phone = request.phone, fax = request.fax,
                address = request.address, website = request.website, email = request.email,
            )
            files["image"]?.let { business.image = it; business.imageId = nextId("image") }
        }
        ok()
    }

    inYear<Api.User.Business.FinancialYear.Setting.BusinessLogo>(store) {
        val bytes = store.locked { inBusiness.image }
        if (bytes == null) call.respond(HttpStatusCode.NotFound) else call.respondBytes(bytes, ContentType.Image.JPEG)
    }

    // Without an "image" part the logo is removed.
    inYear<Api.User.Business.FinancialYear.Setting.EditBusinessLogo>(store) {
        val image = parts().second["image"]
        val business = inBusiness
        store.locked {
            business.image = image
            business.imageId = if (image == null) 0L else nextId("image")
        }
        ok()
    }

    inYear<Api.User.Business.FinancialYear.Setting.FinancialInformation>(store) {
        val info = store.locked { inBusiness.info }
        ok(FinancialInformationResponse(info.warehouseSystemType, info.warehouseEvaluationMethod, info.currency, info.calendar, info.tax))
    }

    inYear<Api.User.Business.FinancialYear.Setting.EditFinancial>(store) {
        val request = body<EditFinancialRequest>()
        val business = inBusiness
        store.locked { business.info = business.info.copy(calendar = request.calendar, tax = request.tax) }
        ok()
    }

    inYear<Api.User.Business.FinancialYear.Setting.FinancialYearInformation>(store) {
        val year = inYear
        ok(store.locked { FinancialYearInformationResponse(year.title, year.startDate, year.endDate) })
    }

    inYear<Api.User.Business.FinancialYear.Setting.EditFinancialYear>(store) {
        val request = body<EditFinancialYearRequest>()
        if (request.financialYearTitle.isBlank() || request.endDate < request.startDate) refuse(StatusResponse.BadRequest)
        val year = inYear
        store.locked { year.title = request.financialYearTitle; year.startDate = request.startDate; year.endDate = request.endDate }
        ok()
    }

    inYear<Api.User.Business.FinancialYear.Setting.PreferenceList>(store) {
        val year = inYear
        ok(PreferenceListResponse(store.locked { year.preferences.values.map { (key, value) -> PreferenceItemResponse(key, value) } }))
    }

    // A multipart body: the "payload" EditPreferenceRequest and an "image_KEY" file per image
    // preference; an image's value is the name it is fetched by.
    inYear<Api.User.Business.FinancialYear.Setting.EditPreference>(store) {
        val (texts, files) = parts()
        val request = payload<EditPreferenceRequest>(texts)
        val year = inYear
        store.locked {
            request.list.forEach { year.preferences.values[it.name] = it.value }
            PreferenceKey.entries.forEach { key ->
                files["image_${key.name}"]?.let { bytes ->
                    val name = "${key.name.lowercase()}_${nextId("preference_image")}"
                    year.preferences.images[name] = bytes
                    year.preferences.values[key] = name
                }
            }
        }
        ok()
    }

    get<Api.User.Business.FinancialYear.Setting.PreferenceImage> { resource ->
        val caller = Caller(call, store)
        try {
            caller.requireSession(com.garvatia.aino.data.model.AuthSessionState.AUTHENTICATED)
            caller.requireBusiness()
            val bytes = store.locked { caller.requireYear().preferences.images[resource.image] }
            if (bytes == null) call.respond(HttpStatusCode.NotFound) else call.respondBytes(bytes, ContentType.Image.PNG)
        } catch (refusal: Refusal) {
            call.respond(refusal.http, com.garvatia.aino.data.model.ErrorResponse(refusal.status))
        }
    }

    inYear<Api.User.Business.FinancialYear.Setting.NotificationFeed>(store) {
        ok(notificationFeed(store.locked { inYear.notifications.settings }))
    }

    inYear<Api.User.Business.FinancialYear.Setting.NotificationSettings>(store) {
        val request = body<NotificationSettings>()
        if (!request.isValid()) refuse(StatusResponse.BadRequest)
        val year = inYear
        store.locked { year.notifications.settings = request }
        // The client reads the saved feed back from this answer.
        ok(notificationFeed(request))
    }

    inYear<Api.User.Business.FinancialYear.Setting.NotificationRead>(store) {
        val request = body<NotificationReadRequest>()
        val year = inYear
        store.locked { year.notifications.read.addAll(request.ids) }
        ok()
    }

    inYear<Api.User.Business.FinancialYear.Setting.NotificationSubscribe>(store) {
        val request = body<WebPushRegistration>()
        val year = inYear
        store.locked { year.notifications.devices[request.deviceId] = request }
        ok()
    }

    inYear<Api.User.Business.FinancialYear.Setting.NotificationUnsubscribe>(store) {
        val request = body<NotificationDeviceRequest>()
        val year = inYear
        store.locked { year.notifications.devices.remove(request.deviceId) }
        ok()
    }

    inYear<Api.User.Business.FinancialYear.Setting.OnboardingTourData>(store) {
        val year = inYear
        ok(OnboardingTourResponse(status = store.locked { year.tourStatus }))
    }

    inYear<Api.User.Business.FinancialYear.Setting.UpdateOnboardingTour>(store) {
        val request = body<UpdateOnboardingTourRequest>()
        val year = inYear
        val status = store.locked {
            year.tourStatus = when (request.action) {
                OnboardingTourAction.START -> OnboardingTourStatus.STARTED
                OnboardingTourAction.DISMISS -> OnboardingTourStatus.DISMISSED
            }
            year.tourStatus
        }
        ok(OnboardingTourResponse(status = status))
    }

    inBusiness<Api.User.Business.Backup.BackupList>(store) {
        val request = body<BackupTypeRequest>()
        val business = inBusiness
        val list = store.locked {
            business.backups.filter { it.type == request.type }.sortedByDescending { it.id }
                .page(request.page, request.pageSize).map { BackupItemResponse(it.id, it.date) }
        }
        ok(BackupDataResponse(list))
    }

    inBusiness<Api.User.Business.Backup.UserBackup>(store) {
        val business = inBusiness
        store.locked { business.backups.add(business.backup(nextId("backup"), BackupType.USER)) }
        ok()
    }

    // Restoring asks for the account's password; a wrong one answers UserNotFound.
    inBusiness<Api.User.Business.Backup.RestoreBackup>(store) {
        val request = body<RestoreBackupRequest>()
        val business = inBusiness
        val user = user
        store.locked {
            if (user.password != request.password) refuse(StatusResponse.UserNotFound, HttpStatusCode.NotFound)
            val backup = business.backups.firstOrNull { it.id == request.backupId } ?: refuse(StatusResponse.BadRequest)
            business.restore(backup)
        }
        ok()
    }

    inBusiness<Api.User.Business.Backup.DeleteBackup>(store) {
        val request = body<BackupIdRequest>()
        val business = inBusiness
        store.locked { if (!business.backups.removeIf { it.id == request.backupId }) refuse(StatusResponse.BadRequest) }
        ok()
    }
}

fun Store.Business.information(): BusinessInformationResponse = BusinessInformationResponse(
    name = info.name,
    legalName = info.legalName,
    businessType = info.businessType,
    businessTypeName = businessTypes.firstOrNull { it.id == info.businessType }?.name.orEmpty(),
    activity = info.activity,
    nationalId = info.nationalId,
    economicCode = info.economicCode,
    registrationNumber = info.registrationNumber,
    country = info.country,
    area = info.area,
    city = info.city,
    postalCode = info.postalCode,
    address = info.address,
    phone = info.phone,
    fax = info.fax,
    website = info.website,
    email = info.email,
    imageName = imageId,
)
