/*
 * Holds one selectable filter entry: a name inside an optional category, plus a mutable checked
 * flag that can travel through a Parcel. Equality depends on the name alone, so collections treat
 * items that share a name as duplicates. writeToParcel and CREATOR must keep the same field order.
 */
package de.torralix.fleetbutler.models

import android.os.Parcel
import android.os.Parcelable

data class FilterSettingsItem(
    val filterCategory: EnumFilterSettingsCategory?,
    val filterName: String?,
    var checkedState: Boolean? = false
) : Parcelable {
    /**
     * Two null names count as equal. For example, ("A", category X, checked) equals ("A", category
     * Y, unchecked).
     */
    override fun equals(other: Any?): Boolean {
        if (other == null || javaClass != other.javaClass) return false
        val that = other as FilterSettingsItem
        return (filterName == null && that.filterName == null) ||
                (filterName != null && filterName == that.filterName)
    }

    /**
     * Hashes only the name, which keeps hashCode consistent with equals. A null name hashes to 0.
     */
    override fun hashCode(): Int {
        return filterName?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "FilterSettingsItem(filterCategory=$filterCategory, filterName=$filterName, checkedState=$checkedState)"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes a flag int (0 absent, 1 present) and the enum name, then the name string, then a flag
     * and a 0/1 value for checkedState.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        //Area to modify when adding a undefined property
        //Contemplate of enlarging the implementation of Parcelable
        if (filterCategory == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(filterCategory.name)
        }
        dest.writeString(filterName)

        if (checkedState == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (checkedState == true) 1 else 0)
        }
    }

    /**
     * getFilterNamesList drops items from other categories and items whose filterName is null.
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FilterSettingsItem?> = object : Parcelable.Creator<FilterSettingsItem?> {
            override fun createFromParcel(parcel: Parcel): FilterSettingsItem {
                val category = if (
                    parcel.readInt() == 0
                ) null else EnumFilterSettingsCategory.valueOf(parcel.readString()!!)
                val filterName = parcel.readString()

                // A true state is stored as 1,1 and a null state as a single 0. The second readInt
                // runs only when the flag is non-zero.
                val checkedState = if (
                    parcel.readInt() == 0
                ) null else parcel.readInt() != 0

                return FilterSettingsItem(category, filterName, checkedState)
            }

            override fun newArray(size: Int): Array<FilterSettingsItem?> = arrayOfNulls(size)
        }

        /**
         * [filterSettingsItems] The items to filter for a specific [filterCategory] (ie. DefaultTag)
         * @return String list containing all filterNames corresponding to given filterCategory
         */
        @JvmStatic
        fun getFilterNamesList(
            filterSettingsItems: ArrayList<FilterSettingsItem>,
            filterCategory: EnumFilterSettingsCategory
        ):ArrayList<String> = filterSettingsItems
            .mapNotNull { if (it.filterCategory == filterCategory) it.filterName else null }.toCollection(ArrayList())
    }
}
