/*
 * Formats and parses phone numbers with libphonenumber, pairing dialing codes with the localized
 * country names from AccountHelper. The country texts come from that region-to-name map. The parse
 * helpers turn raw input into E.164 strings, region codes, or a split of country code and national
 * number. Each parse failure is printed and returned as null rather than thrown.
 */
package de.torralix.fleetbutler.helper

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil

class PhoneNumberHelper {
    companion object {
        @JvmStatic
        fun getAllCountriesCodeText(): List<String> {
            val countries = AccountHelper.getLocalizedListOfCountries()
            val countriesCodeText = ArrayList<String>()
            countries.forEach {
                getCountryCodeText(it.key)?.let { countryCodeText ->
                    countriesCodeText.add(countryCodeText)
                }
            }
            return countriesCodeText
        }

        @JvmStatic
        private fun getCountryCodeAndLocalisedName(regionCode: String?): Pair<Int, String>? {
            if (regionCode == null) {
                return null
            }
            val countries = AccountHelper.getLocalizedListOfCountries()
            val countryCodeNumber = PhoneNumberUtil.getInstance().getCountryCodeForRegion(regionCode)
            val localizedCountryName = countries[regionCode]
            return if (localizedCountryName == null) {
                null
            } else {
                Pair(countryCodeNumber, localizedCountryName)
            }
        }

        @JvmStatic
        fun getCountryCodeText(regionCode: String?): String? {
            return getCountryCodeAndLocalisedName(regionCode)?.let {
                val countryCodeNumber = it.first
                val localizedCountryName = it.second
                "+$countryCodeNumber ($localizedCountryName)"
            }
        }

        @JvmStatic
        fun getRegionForNumber(phoneNumber: String?): String? {
            val phoneNumberUtil = PhoneNumberUtil.getInstance()
            return try {
                val parsedNumber = phoneNumberUtil.parse(phoneNumber, "")
                phoneNumberUtil.getRegionCodeForNumber(parsedNumber)
            } catch (e: NumberParseException) {
                println("NumberParseException was thrown: $e")
                null
            }
        }

        @JvmStatic
        fun populatePhoneNumber(regionCode: String?, localNumber: String?): String? {
            if (regionCode == null) {
                return null
            }
            if (localNumber == null) {
                return null
            }
            val phoneNumberUtil = PhoneNumberUtil.getInstance()
            return try {
                val phoneNumber = phoneNumberUtil.parse(localNumber, regionCode)
                val log = phoneNumberUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164)
                return log
            } catch (e: NumberParseException) {
                println("NumberParseException was thrown: $e")
                null
            }
        }

        @JvmStatic
        fun separateCountryCodeAndPhoneNumber(phoneNumber: String?): Pair<String, String>? {
            val phoneNumberUtil = PhoneNumberUtil.getInstance()
            return try {
                val parsedNumber = phoneNumberUtil.parse(phoneNumber, "")
                val countryCode = "${parsedNumber.countryCode}"
                val phoneNumberText = "${parsedNumber.nationalNumber}"
                Pair(countryCode, phoneNumberText)
            } catch (e: NumberParseException) {
                println("NumberParseException was thrown: $e")
                null
            }
        }
    }
}
