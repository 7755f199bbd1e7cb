/*
 * Collects a top-up amount and PIN, checks them against the account balance, and hands the filled
 * model to the host activity. onCreateView reads the model from the arguments and wires up the PIN
 * dialog and the Next button. The host later pushes the balance in through setBalanceString, which
 * sets the balance and isBalanceOk fields that the Next check reads. setBalanceString has to be
 * called after onCreateView because it reaches into mainView. When every check passes, the model
 * goes to the host through SetNextClickListener.onConfirmClick.
 */
package com.solvoVel.tapnpayconsumer.activity.topup.amountAndServiceView.fragments

import android.app.Activity
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.solvoVel.tapnpayconsumer.R
import com.solvoVel.tapnpayconsumer.activity.topup.model.data.UserTopupDataModel
import com.solvoVel.tapnpayconsumer.utils.CustomDialogBox
import com.solvoVel.tapnpayconsumer.utils.MessageType
import com.solvoVel.tapnpayconsumer.utils.Utils

import mehdi.sakout.fancybuttons.FancyButton

class AmountFragment : Fragment() {
    private lateinit var setNextClickListener: SetNextClickListener
    private lateinit var userTopupDataModel: UserTopupDataModel
    private lateinit var mainView: View
    /**
     * Set through setBalanceRange; the Next check below compares against the fixed limits 10 and
     * 1000, not these fields.
     */
    private var maxBalance = 0.0
    private var minBalance = 0.0
    private var balance = 0.0
    /**
     * Stays false until setBalanceString parses a number, so Next is refused with a balance
     * warning until a valid balance arrives.
     */
    private var isBalanceOk = false
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mainView = inflater.inflate(R.layout.fragment_amount, container, false)
        val bundle = arguments
        // The !! means the fragment must be created with a "userTopupData" argument; without one
        // this line throws.
        userTopupDataModel = bundle!!.getSerializable("userTopupData") as UserTopupDataModel
        // The host activity must implement SetNextClickListener, or this cast fails.
        setNextClickListener = context as SetNextClickListener
        val balanceTV = mainView.findViewById<TextView>(R.id.balanceTV)
        // balance is still 0.0 here; setBalanceString overwrites this text once the real value
        // comes in.
        balanceTV.text = Html.fromHtml("Available Balance: <b>$balance</b>")
        // Tapping the PIN field opens a dialog, and the dialog's result is written back into the
        // field.
        mainView.findViewById<View>(R.id.userPinET).setOnClickListener {
            CustomDialogBox.dialogCardPinNo(context, object : CustomDialogBox.DialogListener {
                override fun dialogCallBack(actionStatus: String?, result: String?) {
                    mainView.findViewById<EditText>(R.id.userPinET).setText(result)
                }
            })
        }

        mainView.findViewById<FancyButton>(R.id.nextButton).setOnClickListener {
            val amountET = mainView.findViewById<EditText>(R.id.amountET)
            var amountStr = amountET.text.toString()
            amountStr = amountStr.trim()
            if (userTopupDataModel.phoneNumber.length > 0 && userTopupDataModel.mobileOperator.length > 0 && userTopupDataModel.connectionType.length > 0) {
                if (isBalanceOk) {
                    if (amountStr.toDoubleOrNull() != null) {
                        if (Utils.isAmountValid(amountStr.toDouble(), balance)) {
                            // Both ends are inclusive: 10 and 1000 pass, while 9.99 and 1000.5
                            // fail.
                            if (amountStr.toDouble() >= 10 && amountStr.toDouble() <= 1000) {
                                // The amount is stored on the model before the PIN check, so it
                                // stays set even when the PIN is missing.
                                userTopupDataModel.amount = amountStr
                                val pinET = mainView.findViewById<EditText>(R.id.userPinET)
                                val pinStr = pinET.text.toString()
                                if (pinStr.isNotEmpty()) {
                                    userTopupDataModel.pin = pinStr
                                    setNextClickListener.onConfirmClick(it, userTopupDataModel)
                                } else Utils.toastMessage(context as Activity, "Please Enter Pin first", MessageType.Warning)
                            } else {
                                Utils.toastMessage(context as Activity, "Topup Amount range is 10  to 1000 taka.", MessageType.Warning)
                            }
                        } else {
                            Utils.toastMessage(context as Activity, "Insufficient funds", MessageType.Warning)
                        }
                    } else {
                        Utils.toastMessage(context as Activity, "Please Enter Amount First.", MessageType.Warning)
                    }
                } else {
                    Utils.toastMessage(context as Activity, "Problem with your balance, please go back and try again", MessageType.Warning)
                }
            } else {
                Utils.toastMessage(context as Activity, "Internal Data error!!!", MessageType.Warning)
            }
        }
        return mainView
    }

    fun setBalanceString(balance : String) {
        try {
            // For "250.5", this shows the formatted value with the taka sign and enables Next; a
            // non-numeric string goes to the NumberFormatException handler instead.
            val balanceValue = balance.toDouble()
            val balanceTV = mainView.findViewById<TextView>(R.id.balanceTV)
            balanceTV.text = Html.fromHtml("Available Balance: <font color=#000000><b>" + Utils.formatBalanceAmount(balanceValue) + " ৳" + "</b></font>")
            this.balance = balanceValue
            this.isBalanceOk = true
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            val balanceTV = mainView.findViewById<TextView>(R.id.balanceTV)
            balanceTV.text = Html.fromHtml("Available Balance: <font color=#000000><b>" + balance + "</b></font>")
            this.balance = 0.0
            this.isBalanceOk = false
        }
        catch (e: Exception) {
            e.printStackTrace()
            this.balance = 0.0
            this.isBalanceOk = false
        }
    }

    fun setBalanceRange(max: Double, min: Double) {
        this.maxBalance = max
        this.minBalance = min
    }

    /**
     * Implemented by the host activity, which receives the model with the amount and PIN filled
     * in.
     */
    interface SetNextClickListener {
        fun onConfirmClick(view: View, userTopupDataModel: UserTopupDataModel)
    }


}
