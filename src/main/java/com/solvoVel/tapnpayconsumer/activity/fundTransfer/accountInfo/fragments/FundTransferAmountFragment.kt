/*
 * Reads a transfer amount, checks it against a balance that the host supplies later, and passes
 * both to the host activity. The host context must implement SetNextClickListener, because
 * onCreateView casts it. setBalanceString writes into mainView, so it must run after onCreateView.
 * Until it parses a balance, isBalanceOk stays false and Next only shows a warning. On Next, the
 * text must parse as a Double and pass Utils.isAmountValid against the stored balance before
 * onNextClick gets the two values as strings.
 */
package com.solvoVel.tapnpayconsumer.activity.fundTransfer.accountInfo.fragments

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
import com.solvoVel.tapnpayconsumer.utils.MessageType
import com.solvoVel.tapnpayconsumer.utils.Utils

import mehdi.sakout.fancybuttons.FancyButton

class FundTransferAmountFragment : Fragment()
{
    /**
     * The parsed balance; it is reset to 0.0 whenever parsing fails.
     */
    private var balance: Double = 0.0
    private lateinit var mainView: View
    private var amountString: String = ""
    private lateinit var setNextClickListener: SetNextClickListener
    /**
     * Gates the Next button and is true only if the latest setBalanceString call parsed its input.
     */
    private var isBalanceOk = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        mainView = inflater.inflate(R.layout.fragment_fund_transfer_amount, container, false)

        mainView.findViewById<EditText>(R.id.fundTransferAmountET).setText("")
        // Throws ClassCastException if the host does not implement SetNextClickListener.
        setNextClickListener = context as SetNextClickListener

        mainView.findViewById<FancyButton>(R.id.fundTransferNextButton).setOnClickListener {
            amountString = mainView.findViewById<EditText>(R.id.fundTransferAmountET).text.toString()
            if(isBalanceOk)
            {
                // Empty or non-numeric text, such as "12a", gives null and shows the enter-amount
                // toast.
                if (amountString.toDoubleOrNull() != null)
                {
                    if (Utils.isAmountValid(amountString.toDouble(), balance))
                    {
                        // serverAmount is Double.toString of the parsed balance, so a balance of
                        // "1500" arrives as "1500.0".
                        setNextClickListener.onNextClick(amountString, balance.toString())
                    }
                    else
                    {
                        Utils.toastMessage(context as Activity, "Insufficient funds", MessageType.Warning)
                    }
                }
                else
                {
                    Utils.toastMessage(context as Activity, "Please Enter Amount First.", MessageType.Warning)
                }
            }
            else
            {
                Utils.toastMessage(context as Activity, "Problem with your balance, please go back and try again", MessageType.Warning)
            }
        }

        return mainView
    }

    fun setBalanceString(balance: String)
    {
        try
        {
            // On success the label, the stored balance and the flag are all set together, with the
            // balance formatted and the taka sign appended.
            val balanceAmount: Double = balance.toDouble()
            mainView.findViewById<TextView>(R.id.balanceTV).text = Html.fromHtml("Available Balance: <font color=#000000><b>${Utils.formatBalanceAmount(balanceAmount)} ৳</b></font>")
            this.balance = balanceAmount
            isBalanceOk = true
        }
        catch(e: NumberFormatException)
        {
            e.printStackTrace()
            // An unparsable balance, such as "N/A", is shown as given, without formatting or the
            // currency sign.
            mainView.findViewById<TextView>(R.id.balanceTV).text = Html.fromHtml("Available Balance: <font color=#000000><b>${balance}</b></font>")
            this.balance = 0.0
            isBalanceOk = false
        }
        catch(e: Exception)
        {
            // Other failures, such as mainView not yet being set, leave the label as it was but
            // still block Next.
            e.printStackTrace()
            this.balance = 0.0
            isBalanceOk = false
        }
    }

    interface SetNextClickListener
    {
        fun onNextClick(inputAmount: String, serverAmount: String)
    }
}
