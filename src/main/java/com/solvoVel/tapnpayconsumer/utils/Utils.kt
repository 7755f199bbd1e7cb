/*
 * Stateless helpers for the consumer app, all on a companion object so they are called without an
 * instance. They cover logging under one tag, a custom long toast raised above the bottom edge,
 * device and network queries, a lookup from menu keys to drawable ids, phone-number checking and
 * masking, amount formatting, and date conversion. The helpers keep no state between them, and
 * each call builds its own formatter.
 */
package com.solvoVel.tapnpayconsumer.utils

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.provider.Settings
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.solvoVel.tapnpayconsumer.R
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.regex.Pattern
import kotlin.math.roundToInt

class Utils {
    companion object {
        fun showLog(message: String?) {
            // A null message is logged as an empty string because Log.d needs a non-null message.
            Log.d("TapNPayConsumer", message ?: "")
        }

        fun toastMessage(context: Activity, message: String?, messageType: MessageType?) {
            var toastView: View? = null
            val tv = TypedValue()
            // The theme's action bar height is resolved here, then converted to pixels and used
            // below as the vertical offset from the bottom edge.
            context.theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)
            val actionBarHeight: Int =
                context.resources.getDimensionPixelSize(tv.resourceId)
            val inflater: LayoutInflater = context.layoutInflater
            // Every message type, including null, inflates the same warning layout.
            when (messageType) {
                MessageType.Warning -> toastView = inflater.inflate(R.layout.activity_toast_warning, null)
                else -> toastView = inflater.inflate(R.layout.activity_toast_warning, null)
            }
            // The inflated layout must contain tv_text_message, or the findViewById call fails.
            val tvStatus: TextView = toastView!!.findViewById(R.id.tv_text_message)
            tvStatus.text = message
            val toast = Toast(context)
            toast.duration = Toast.LENGTH_LONG
            toast.setGravity(Gravity.BOTTOM or Gravity.FILL_HORIZONTAL, 0, actionBarHeight)
            toast.view = toastView
            toast.show()
        }


        fun getDeviceID(context: Context): String? {
            try {
                // This returns the platform's ANDROID_ID; if the lookup throws, the error is
                // logged and the method returns a single-space string instead.
                return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            } catch (e: Exception) {
                Log.e("DEVICE_ID", e.message)
            }
            return " "
        }

        fun getMenuIcon(menuId: String): Int {
            // Keys must match exactly, including case. Both "credit_card" and "from_card" map to
            // the same icon, and any unknown key falls back to the error drawable.
            return when (menuId) {
                "profile" -> R.drawable.profile
                "cash_out" -> R.drawable.cash_out
                "check_balance" -> R.drawable.check_balance
                "loan_installment" -> R.drawable.money
                "change_pin" -> R.drawable.key
                "language" -> R.drawable.language
                "send_money" -> R.drawable.send_money
                "merchant" -> R.drawable.merchant
                "from_account" -> R.drawable.from_account
                "municipality" -> R.drawable.municipality
                "education" -> R.drawable.education
                "city_corporation" -> R.drawable.city_corporation
                "utility" -> R.drawable.utility
                "movie" -> R.drawable.movie
                "topup" -> R.drawable.topup
                "credit_card" -> R.drawable.from_card
                "from_card" -> R.drawable.from_card
                "train" -> R.drawable.train
                "bus" -> R.drawable.bus
                "to_account" -> R.drawable.to_account
                "Chapai Nawabganj Municipal" -> R.drawable.chapainawabganj
                "Feni Municipal" -> R.drawable.feni
                "Cumilla City Corporation" -> R.drawable.comilla_city_corp
                "Joypurhat Municipal" -> R.drawable.joypurhat
                "electricity" -> R.drawable.electricity
                "gas" -> R.drawable.gas
                "water" -> R.drawable.water
                "dth" -> R.drawable.dth
                "air" -> R.drawable.air
                else -> R.drawable.error
            }
        }

        fun isNetworkAvailable(context: Context): Boolean {
            val connectivityManager = context.getSystemService(
                Context.CONNECTIVITY_SERVICE
            ) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            // A null activeNetworkInfo means there is no default network, so the method returns
            // false.
            return networkInfo != null && networkInfo.isConnected
        }

        fun isPhoneNumberValid(phoneNumberString: String?): Boolean {
            // The whole string must match, so only 11 digits starting with "01" pass, and the
            // third digit must be 3 to 9; for example, "01712345678" is valid and "01212345678" is
            // not.
            return Pattern.matches("[0][1][3-9][0-9]{8}", phoneNumberString)
        }

        fun formatBalanceAmount(amount: Double): String {
            val df = DecimalFormat("0.00")
            // DOWN truncates toward zero instead of rounding, so 12.349 gives "12.34" and 5.0
            // gives "5.00". The separator comes from the default locale.
            df.roundingMode = RoundingMode.DOWN
            return df.format(amount)
        }

        fun formatBalanceAmountRoundToInt(amount: Double): String {
            // roundToInt rounds ties upward, so 2.5 gives "3" and 2.4 gives "2". A NaN amount
            // throws.
            return amount.roundToInt().toString()
        }


        fun getDateFormatForServer(): SimpleDateFormat {
            //MM-dd-yyyy
            return SimpleDateFormat("MM-dd-yyyy")
        }

        fun getUserFriendlyDateString(dateFormatPattern: String,dateString: String): String {
            // An invalid pattern throws here, outside the try block, so only a ParseException maps
            // to "Date Error".
            val inputFormat = SimpleDateFormat(dateFormatPattern)
            return try {
                val date: Date = inputFormat.parse(dateString)
                val userFriendlyDateFormat = "dd MMM yyyy"
                // The month abbreviation in the output follows the default locale.
                val outputFormat = SimpleDateFormat(userFriendlyDateFormat)
                outputFormat.format(date)
            } catch (e: ParseException) {
                e.printStackTrace()
                "Date Error"
            }
        }

        fun maskPhoneNumberWithExMark(phoneNumber: String): String {
            // Keeps the first two digits and the last three characters, replaces each digit between with "x"
            val pattern = "(?<=\\d{2})\\d(?=\\w{3})"
            // Worked example: "01712345678" becomes "01xxxxxx678", with six digits replaced.
            val regex = Regex(pattern)
            return regex.replace(phoneNumber,"x")
        }

        fun isAmountValid(inputAmount: Double, serverAmount: Double): Boolean {
            // An amount equal to the server amount counts as valid.
            return inputAmount <= serverAmount
        }

    }
}
