/*
 * Shows the chosen top-up amount, collects the PIN and passes the completed model to the host
 * activity for submission. onCreateView reads the model from the arguments, displays its amount
 * with the taka sign, and wires up a PIN dialog and a submit button. The submit handler checks
 * that the model's fields are filled and a PIN has been entered before calling
 * SetSubmitClickListener.onSubmitClick on the host.
 */
package com.solvoVel.tapnpayconsumer.activity.topup.amountAndServiceView.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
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

class TapnPayServiceFragment : Fragment() {
    private lateinit var setSubmitClickListener: SetSubmitClickListener
    private lateinit var pinET: EditText
    private lateinit var userTopupDataModel: UserTopupDataModel

    @SuppressLint("SetTextI18n")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val fragmentView = inflater.inflate(R.layout.fragment_tapn_pay_service, container, false)
        val bundle = arguments
        // The fragment must be given a "userTopupData" argument; the !! throws otherwise.
        userTopupDataModel = bundle!!.getSerializable("userTopupData") as UserTopupDataModel
        // The host activity has to implement SetSubmitClickListener, or this cast fails.
        setSubmitClickListener = context as SetSubmitClickListener
        val amountTV = fragmentView.findViewById<TextView>(R.id.amountTV)
        // The amount string is shown as stored on the model, with the taka sign appended directly
        // and no formatting.
        amountTV.text = userTopupDataModel.amount + "৳"
        pinET = fragmentView.findViewById<EditText>(R.id.userPinET)
        // The PIN dialog's result is written into this field, which the submit handler then reads.
        pinET.setOnClickListener {
            CustomDialogBox.dialogCardPinNo(context, object : CustomDialogBox.DialogListener {
                override fun dialogCallBack(actionStatus: String?, result: String?) {
                    pinET.setText(result)
                }
            })
        }

        val submitButton = fragmentView.findViewById<FancyButton>(R.id.submitButton)
        submitButton.setOnClickListener {
            val pinStr = pinET.text.toString()
            // Any empty field in the model gives the generic data error before the PIN is checked;
            // only when all fields pass is an empty PIN reported.
            if (userTopupDataModel.phoneNumber.isNotEmpty() && userTopupDataModel.mobileOperator.isNotEmpty() && userTopupDataModel.connectionType.isNotEmpty() && userTopupDataModel.shortCode.isNotEmpty() && userTopupDataModel.productCode.isNotEmpty() && userTopupDataModel.amount.isNotEmpty() && userTopupDataModel.prodTaxFixed.toString().isNotEmpty() && userTopupDataModel.prodTaxMult.toString().isNotEmpty()) {
                if (pinStr.isNotEmpty()) {
                    userTopupDataModel.pin = pinStr
                    setSubmitClickListener.onSubmitClick(it, userTopupDataModel)
                } else Utils.toastMessage(context as Activity, "Please Enter Pin first", MessageType.Warning)
            } else {
                Utils.toastMessage(context as Activity, "Internal Data error!!!", MessageType.Warning)
            }
        }
        return fragmentView
    }

    /**
     * Implemented by the host activity to receive the model with its PIN set.
     */
    interface SetSubmitClickListener {
        fun onSubmitClick(view: View, userTopupDataModel: UserTopupDataModel)
    }

}
