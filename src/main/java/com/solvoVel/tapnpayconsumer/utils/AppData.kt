/*
 * Persists the signed-in user's details, login flag, session token, card PAN and a saved journey
 * (from and to data, ids and date) in one private SharedPreferences file, exposing each as a
 * property. Every getter reads straight from the preferences. Every setter writes through one
 * shared editor and commits at once, so a value set on one instance is visible to any other
 * instance built on the same file. Absent keys fall back to defaults that differ per property: an
 * empty string for mobile, PIN and name, and the literal text "null" for the rest.
 */
package com.solvoVel.tapnpayconsumer.utils

import android.content.Context
import android.content.SharedPreferences

class AppData(context: Context) {

    private var PRIVATE_MODE = Context.MODE_PRIVATE
    /**
     * Opened in private mode, so the file is readable only by this app or apps sharing its user
     * ID.
     */
    private val pref: SharedPreferences = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE)
    /**
     * One editor is reused by every setter; commit() writes synchronously on the calling thread,
     * and its success result is ignored.
     */
    private val editor: SharedPreferences.Editor = pref.edit()

    companion object {
        private val TAG = AppData::class.java.simpleName
        private const val PREF_NAME = "mOneTapNPay"

        private const val KEY_USER_MOBILE = "UserMobile"
        private const val KEY_USER_PIN = "userPin"
        private const val KEY_USER_NAME = "UserName"
        private const val KEY_USER_PIC = "UserPic"
        private const val KEY_USER_CARD_PAN = "cardPAN"
        private const val KEY_IS_LOGGED_IN = "isLoggedIn"
        private const val KEY_TOKEN = "token"
        private const val KEY_FROM_DATA = "fromData"
        private const val KEY_TO_DATA = "toData"
        private const val KEY_FROM_ID = "fromID"
        private const val KEY_TO_ID = "toID"
        private const val KEY_JOURNEY_DATE = "journeyDate"
    }

    var userMobile: String?
        get() = pref.getString(KEY_USER_MOBILE, "")
        set(userMobile) {
            // Passing null removes the key, so the next read returns the getter's default again.
            editor.putString(KEY_USER_MOBILE, userMobile)
            editor.commit()
        }

    var userPin: String?
        get() = pref.getString(KEY_USER_PIN, "")
        set(userPin) {
            editor.putString(KEY_USER_PIN, userPin)
            editor.commit()
        }

    var userName: String?
        get() = pref.getString(KEY_USER_NAME, "")
        set(userName) {
            editor.putString(KEY_USER_NAME, userName)
            editor.commit()
        }

    var userPic: String?
        get() = pref.getString(KEY_USER_PIC, "null")
        set(userPic) {
            editor.putString(KEY_USER_PIC, userPic)
            editor.commit()
        }

    var isLogin: Boolean
        get() = pref.getBoolean(KEY_IS_LOGGED_IN, false)
        set(isLogin) {
            editor.putBoolean(KEY_IS_LOGGED_IN, isLogin)
            editor.commit()
        }

    var token: String?
        get() = pref.getString(KEY_TOKEN, "null")
        set(token) {
            editor.putString(KEY_TOKEN, token)
            editor.commit()
        }

    var cardPAN: String?
        get() = pref.getString(KEY_USER_CARD_PAN, "null")
        set(cardPAN) {
            editor.putString(KEY_USER_CARD_PAN, cardPAN)
            editor.commit()
        }

    var fromData: String?
        get() = pref.getString(KEY_FROM_DATA, "null")
        set(fromData) {
            editor.putString(KEY_FROM_DATA, fromData)
            editor.commit()
        }

    var toData: String?
        get() = pref.getString(KEY_TO_DATA, "null")
        set(toData) {
            editor.putString(KEY_TO_DATA, toData)
            editor.commit()
        }

    var fromID: String?
        get() = pref.getString(KEY_FROM_ID, "null")
        set(fromID) {
            editor.putString(KEY_FROM_ID, fromID)
            editor.commit()
        }

    var toID: String?
        get() = pref.getString(KEY_TO_ID, "null")
        set(toID) {
            editor.putString(KEY_TO_ID, toID)
            editor.commit()
        }

    var journeyDate: String?
        get() = pref.getString(KEY_JOURNEY_DATE, "null")
        set(journeyDate) {
            editor.putString(KEY_JOURNEY_DATE, journeyDate)
            editor.commit()
        }
}
