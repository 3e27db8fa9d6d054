/*
 * Holds integer codes for kinds of list rows, numbered 0 through 27 with no gaps and no repeats.
 * Each code has to stay unique, since two kinds sharing a value could not be told apart by
 * whatever compares them.
 */
package de.torralix.fleetbutler.ui

/**
 * All members are const val, so their values are inlined at compile time wherever they are used.
 */
object RowItemType {
    const val HEADER_ITEM = 0
    const val DATE_TIME_RANGE_ITEM = 1
    const val BOOKING_MESSAGE_ITEM = 2
    const val BOOKING_NOTE_ITEM = 3
    const val BOOKING_ACTION_ITEM = 4
    const val VEHICLE_DATA_ACTION_ITEM = 5
    const val VEHICLE_DATA_ITEM = 6

    const val SIMPLE_ACTION_ITEM = 7
    const val SIMPLE_BUTTON_ITEM = 8
    const val SIMPLE_TEXT_ITEM = 9
    const val EXTENSIVE_OPTION_SWITCH_ITEM = 10

    const val VEHICLE_FEATURES_HIGHLIGHTS_ITEM = 11
    const val VEHICLE_FEATURES_ITEM = 12
    const val DETAILED_TEXT_ITEM = 13

    const val SPACE_ITEM = 14
    const val PRICING_SLOT_ITEM = 15
    const val DESCRIPTION_TEXT_ITEM = 16
    const val INFO_ACTION_ITEM = 17
    const val EMAIL_ENTRY_ITEM = 18

    const val PROFILE_HEADER_ITEM = 19
    const val PROFILE_ITEM = 20
    const val MOBILITY_PLANS_ITEM = 21
    const val SWITCH_ITEM = 22
    const val SEPARATOR_ITEM = 23
    const val TITLED_SEPARATOR_ITEM = 24
    const val NEWSLETTER_CONSENT_ITEM = 25
    const val PROFILE_FOOTER_ITEM = 26
    const val MY_MOBILITY_PLANS_ITEM = 27
}
