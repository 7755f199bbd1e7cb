/*
 * Maps a menu key string to the activity class that opens that menu, returning null where no
 * screen is mapped.
 */
package com.solvoVel.tapnpayconsumer.utils

import com.solvoVel.tapnpayconsumer.activity.busTicket.routeSearch.RouteSearchAsAgentAppActivity
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorporationList.CityCorporationListActivity
import com.solvoVel.tapnpayconsumer.activity.fundTransfer.accountInfo.FundTransferAccountInfoNewActivity
import com.solvoVel.tapnpayconsumer.activity.municipality.municipalList.MunicipalListActivity
import com.solvoVel.tapnpayconsumer.activity.settings.changePin.ChangePinActivity
import com.solvoVel.tapnpayconsumer.activity.topup.mobileOperatorView.TopupMobileOperatorNewActivity

class MainMenu {
    companion object {
        /**
         * Keys match exactly and case-sensitively. Six keys map to screens: for example, "bus"
         * gives RouteSearchAsAgentAppActivity and "topup" gives TopupMobileOperatorNewActivity.
         * Listed keys such as "air" and any unknown key both give null, so callers must handle
         * null and cannot tell the two cases apart.
         */
        fun getRespectiveMenuClass(menuIdentifyingString: String): Class<*>? {
            return when (menuIdentifyingString) {
                "change_pin" -> ChangePinActivity::class.java
                "loan_installment" -> null
                "from_account" -> null
                "city_corporation" -> CityCorporationListActivity::class.java
                "municipality" -> MunicipalListActivity::class.java
                "merchant" -> null
                "credit_card" -> null
                "education" -> null
                "utility" -> null
                "air" -> null
                "bus" -> RouteSearchAsAgentAppActivity::class.java
                "dth" -> null
                "gas" -> null
                "cash_out" -> null
                "check_balance" -> null
                "from_card" -> null
                "movie" -> null
                "topup" -> TopupMobileOperatorNewActivity::class.java
                "train" -> null
                "water" -> null
                "send_money" -> FundTransferAccountInfoNewActivity::class.java
                "electricity" -> null
                "to_account" -> null
                else -> null
            }
        }
    }
}
