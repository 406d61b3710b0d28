package com.garvatia.aino.platform

/**
 * A contact picked from the device address book, handed to rememberContactPickerLauncher's
 * callback. Blank text means the device holds no value for that field.
 */
data class PickedDeviceContact(
    val displayName: String,
    val namePrefix: String,
    val givenName: String,
    val middleName: String,
    val familyName: String,
    val nameSuffix: String,
    val nickname: String,
    val organization: String,
    val department: String,
    val jobTitle: String,
    val note: String,
    val country: String,
    val region: String,
    val city: String,
    val postalCode: String,
    val streetAddress: String,
    val phoneNumbers: List<PickedDevicePhoneNumber>,
    val emailAddresses: List<String>,
    val websites: List<String>,
)

data class PickedDevicePhoneNumber(
    val value: String,
    val type: PickedDevicePhoneType,
)

enum class PickedDevicePhoneType {
    MOBILE,
    FAX,
    OTHER,
}
