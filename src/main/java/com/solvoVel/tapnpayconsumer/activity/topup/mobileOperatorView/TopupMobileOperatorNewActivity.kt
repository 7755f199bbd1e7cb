/*
 * Runs the screen where the user types or picks a phone number for a mobile top-up, then moves on
 * to the amount step. One container shows either the history pane or the operator-option pane.
 * Typing exactly 11 characters or tapping a history entry brings in the operator pane, and
 * clearing the field brings the history pane back. The field's drawable opens the contacts picker,
 * and onActivityResult removes '+', '-', spaces and a leading '88' from the picked number before
 * putting it in the field. When the operator pane reports Next, onNextClick checks the field's
 * text and passes the data model to TopupAmountAndServiceActivity.
 */
package com.solvoVel.tapnpayconsumer.activity.topup.mobileOperatorView

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.solvoVel.tapnpayconsumer.R
import com.solvoVel.tapnpayconsumer.activity.base.BaseActivityForTapNPayService
import com.solvoVel.tapnpayconsumer.activity.topup.amountAndServiceView.TopupAmountAndServiceActivity
import com.solvoVel.tapnpayconsumer.activity.topup.mobileOperatorView.fragments.TopupHistoryFragment
import com.solvoVel.tapnpayconsumer.activity.topup.mobileOperatorView.fragments.TopupMobileOperatorOptionFragment
import com.solvoVel.tapnpayconsumer.activity.topup.model.data.UserTopupDataModel
import com.solvoVel.tapnpayconsumer.activity.topup.model.local.entity.TopupHistory
import com.solvoVel.tapnpayconsumer.utils.DrawableClickableEditText
import com.solvoVel.tapnpayconsumer.utils.MessageType
import com.solvoVel.tapnpayconsumer.utils.Utils

import kotlinx.android.synthetic.main.activity_topup_mobile_operator_new.*

class TopupMobileOperatorNewActivity : BaseActivityForTapNPayService(), TopupHistoryFragment.SetOnListItemClick,
    TopupMobileOperatorOptionFragment.SetOnNextClick {

    // Set from the field only in onNextClick, so reading it before the first Next click throws,
    // because it is lateinit.
    private lateinit var mobileNum: String
    // Both pane instances are created once in onCreate and reused by every replace, so each swap
    // shows the same fragment object rather than a fresh one.
    private lateinit var topupHistoryFragment: TopupHistoryFragment
    private lateinit var topupMobileOperatorOptionFragment: TopupMobileOperatorOptionFragment

    companion object {
        /**
         * Extra key under which onNextClick passes the UserTopupDataModel to the next screen.
         */
        const val USER_TOPUP_DATA = "userTopupData"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topup_mobile_operator_new)

        supportActionBar!!.title = "Mobile Top-Up"

        topupMobileOperatorOptionFragment = TopupMobileOperatorOptionFragment()

        topupHistoryFragment = TopupHistoryFragment()

        topupPhoneNumberET.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Runs on each edit that leaves exactly 11 characters. Every such edit commits a
                // replace and adds a back-stack entry, even when the operator pane is already
                // showing.
                if (s!!.length == 11) {
                    supportFragmentManager.beginTransaction().setCustomAnimations(
                        R.anim.slide_in_left,
                        R.anim.slide_out_left,
                        R.anim.slide_in_right,
                        R.anim.slide_out_right
                    ).replace(R.id.historyAndOperatorOptionContainerFL, topupMobileOperatorOptionFragment)
                        .addToBackStack(null).commit()
                }
                // Clearing the field returns to the history pane, and this swap also goes onto the
                // back stack.
                if (s.isEmpty()) {
                    supportFragmentManager.beginTransaction().setCustomAnimations(
                        R.anim.slide_in_left,
                        R.anim.slide_out_left,
                        R.anim.slide_in_right,
                        R.anim.slide_out_right
                    ).replace(R.id.historyAndOperatorOptionContainerFL, topupHistoryFragment)
                        .addToBackStack(null).commit()
                }
            }

        })


        topupPhoneNumberET.setDrawableClickListener(object : DrawableClickableEditText.DrawableClickListener {
            override fun onClick(target: DrawableClickableEditText.DrawableClickListener.DrawablePosition?) {
                // Picking with the phone content type returns a phone row URI, which
                // onActivityResult queries for Phone.NUMBER.
                val intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
                intent.type = Phone.CONTENT_TYPE

                // Launch the Phone app's list of contacts to pick a contact
                startActivityForResult(intent, 100)
            }

        })

        // A recreated activity gets its panes back from the saved state.
        if (savedInstanceState == null) initFragment()
    }

    // Adds the pane without a back-stack entry, so the history pane is the base that back presses
    // return to.
    private fun initFragment() {
        supportFragmentManager.beginTransaction().add(R.id.historyAndOperatorOptionContainerFL, topupHistoryFragment)
            .commit()
    }

    // setText also fires the TextWatcher, which commits its own replace when the number is 11
    // characters long, on top of the replace below.
    override fun onListItemClick(view: View?, topupHistory: TopupHistory) {
        topupPhoneNumberET.setText(topupHistory.phoneNumber)
        supportFragmentManager.beginTransaction().setCustomAnimations(
            R.anim.slide_in_left,
            R.anim.slide_out_left,
            R.anim.slide_in_right,
            R.anim.slide_out_right
        ).replace(R.id.historyAndOperatorOptionContainerFL, topupMobileOperatorOptionFragment)
            .addToBackStack(null).commit()
    }

    // Reads the number from the field rather than from the callback. An empty field and a number
    // rejected by Utils.isPhoneNumberValid each get their own warning and end the flow here.
    override fun onNextClick(view: View, userTopupDataModel: UserTopupDataModel) {

        mobileNum = topupPhoneNumberET.text.toString()

        if (mobileNum.isNotEmpty()) {
            if (Utils.isPhoneNumberValid(mobileNum)) {
                userTopupDataModel.phoneNumber = mobileNum

                startActivity(
                    Intent(this, TopupAmountAndServiceActivity::class.java)
                        .putExtra(USER_TOPUP_DATA, userTopupDataModel)
                )
            } else {
                Utils.toastMessage(this, "Phone number is not valid.", MessageType.Warning)
            }
        } else {
            Utils.toastMessage(this, "Please Enter phone number.", MessageType.Warning)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Request code 100 matches the contacts pick started from the drawable click.
                100 -> if (topupPhoneNumberET != null) {
                    val contactUri = data!!.data
                    val cursor = contentResolver.query(contactUri!!, null, null, null, null)
                    var cNumber: String? = null
                    // Reads every row, so if the query returns several rows the last row's number
                    // wins.
                    while (cursor!!.moveToNext()) {
                        cNumber = cursor.getString(cursor.getColumnIndex(Phone.NUMBER))
                    }
                    cursor.close()
                    // A number already free of '+', '-', spaces and a leading '88' goes into the
                    // field as is, without the length check below.
                    if (cNumber!!.isNotEmpty() && !cNumber.contains("+") && !cNumber.contains("-") && !cNumber.contains(
                            " ") && !cNumber.startsWith("88")
                    ) {
                        topupPhoneNumberET.setText(cNumber)
                    } else {

                        // Example: '+88 017-1234-5678' loses '+', '-' and spaces to become
                        // '8801712345678', then loses the leading '88' to leave '01712345678'.
                        // That has 11 digits, so it is accepted.
                        if (cNumber.contains("+"))
                            cNumber = cNumber.replace("+", "")
                        if (cNumber.contains("-"))
                            cNumber = cNumber.replace("-", "")
                        if (cNumber.contains(" "))
                            cNumber = cNumber.replace(" ", "")
                        if (cNumber.startsWith("88")) {
                            cNumber = cNumber.replaceFirst("88", "")
                        }

                        if (cNumber.length == 11) {
                            topupPhoneNumberET.setText(cNumber)
                        } else {
                            // Any other length clears the field, and through the TextWatcher this
                            // also brings the history pane back.
                            topupPhoneNumberET.setText("")
                            Utils.toastMessage(this, "Phone number is not valid!!!", MessageType.Warning)
                        }


                    }
                }
            }
        }
    }

    // super.onBackPressed pops one back-stack entry when there is one, and finish then ends the
    // activity even if a pane was popped.
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
