/*
 * Builds the login options shown to the user from a string-array resource, and lets each option be
 * passed between Android components as a Parcelable. getLoginMethods turns each configured string
 * into an EnumLoginMethod, then fills in the title through PrintHelper and the icon and colors
 * through the private mapping functions. LoginMethod writes its fields to a Parcel in a fixed
 * order, and its Creator reads them back in that same order.
 */
package de.torralix.fleetbutler.helper

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import de.torralix.fleetbutler.R

class LoginMethodsHelper {
    companion object {
        /**
         * Returns null only when the context is null. Otherwise it returns one entry per array
         * item, in resource order. Unknown or empty strings become EMAIL entries, so the list can
         * hold EMAIL more than once.
         */
        @JvmStatic
        fun getLoginMethods(context: Context?): ArrayList<LoginMethod>? {
                if (context == null) return null
                val loginMethods = ArrayList<LoginMethod>()
                val loginMethodsArray = context.resources.getStringArray(
                    R.array.supported_login_methods
                )
                for (loginMethodTextual in loginMethodsArray) {
                    val loginMethod = LoginMethod(
                        EnumLoginMethod.getEnumByValue(loginMethodTextual)
                    )
                    loginMethod.title = loginMethod(context, loginMethod.type)
                    loginMethod.imageResource = loginMethodIcon(
                        loginMethod.type
                    )
                    loginMethod.backgroundColorHex = loginMethodBackgroundColorHex(
                        loginMethod.type
                    )
                    loginMethod.textColorHex = loginMethodTextColorHex(loginMethod.type)
                    loginMethods.add(loginMethod)
                }
                return loginMethods
        }

        @JvmStatic
        private
        fun loginMethod(c: Context, type: EnumLoginMethod): String {
            return PrintHelper.loginMethod(c, type)
        }

        @JvmStatic
        @DrawableRes
        private fun loginMethodIcon(type: EnumLoginMethod?): Int? {
            // The when below names every constant without an else, so it needs a non-null type.
            // LOGWIEN and CARLOG share the same locked-state icon.
            if (type == null) {
                return null
            }
            return when (type) {
                EnumLoginMethod.EMAIL -> R.drawable.ic_email_24dp
                EnumLoginMethod.LOGWIEN,
                EnumLoginMethod.CARLOG -> R.drawable.ic_locked_state_white_24dp
            }
        }

        @JvmStatic
        private fun loginMethodBackgroundColorHex(type: EnumLoginMethod?): String? {
            if (type == null) {
                return null
            }
            return when (type) {
                EnumLoginMethod.EMAIL -> "#F9F9F9"
                EnumLoginMethod.LOGWIEN -> "#F9F9F9"
                EnumLoginMethod.CARLOG -> "#FF9933"
            }
        }

        @JvmStatic
        private fun loginMethodTextColorHex(type: EnumLoginMethod?): String? {
            if (type == null) {
                return null
            }
            return when (type) {
                EnumLoginMethod.EMAIL,
                EnumLoginMethod.LOGWIEN,
                EnumLoginMethod.CARLOG -> "#333333"
            }
        }
    }

    enum class EnumLoginMethod constructor(private val text: String) {
        EMAIL("email"),
        CARLOG("carlog"),
        LOGWIEN("logwien");

        override fun toString(): String {
            return text
        }

        companion object {
            fun getEnumByValue(text: String?): EnumLoginMethod {
                // Matching is exact and case-sensitive against the lowercase text. So "CARLOG"
                // falls back to EMAIL, just as null or empty input does.
                if (text == null || text.isEmpty()) {
                    return EMAIL
                }
                for (enumValue in values()) {
                    if (text == enumValue.toString()) {
                        return enumValue
                    }
                }
                //Fallback
                return EMAIL
            }
        }
    }

    data class LoginMethod(
        var type: EnumLoginMethod,
        var title: String? = null,
        @DrawableRes
        var imageResource: Int? = null,
        // Hex color
        var backgroundColorHex: String? = null,
        // Hex color
        var textColorHex: String? = null
    ) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The write order must match the reads in createFromParcel. The type is written by its
         * constant name, not its text, which is why the reader uses valueOf. A 0/1 flag comes
         * before imageResource: a null icon writes just 0, while an icon id writes 1 and then the
         * id.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(type.name)
            dest.writeString(title)
            dest.writeInt(if (imageResource == null) 0 else 1)
            if (imageResource != null) {
                dest.writeInt(imageResource!!)
            }
            dest.writeString(backgroundColorHex)
            dest.writeString(textColorHex)
        }

        class Creator : Parcelable.Creator<LoginMethod> {
            /**
             * Kotlin evaluates constructor arguments left to right, so the reads follow the write
             * order. The flag read decides whether a second readInt consumes the icon id. A
             * missing type name throws at the !! assertion.
             */
            override fun createFromParcel(in_: Parcel): LoginMethod {
                return LoginMethod(
                    EnumLoginMethod.valueOf(in_.readString()!!),
                    in_.readString(),
                    if (in_.readInt() == 0) null else in_.readInt(),
                    in_.readString(),
                    in_.readString()
                )
            }

            override fun newArray(size: Int): Array<LoginMethod?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<LoginMethod> = Creator()
        }
    }
}
