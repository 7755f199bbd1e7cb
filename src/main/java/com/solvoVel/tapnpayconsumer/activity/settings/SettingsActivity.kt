/*
 * Shows the settings menu as a vertical list built from a bundled JSON asset. init reads
 * settings_menu.json as text, parses it with Gson into a SectionWiseAllMenuItem, and passes its
 * menuItem list to a UniversalRecyclerViewAdapter. The adapter callback fills each row's name and
 * icon. It also sets a click handler that maps the item's menuId to an activity class through
 * MainMenu, then starts that activity or shows a warning toast.
 */
package com.solvoVel.tapnpayconsumer.activity.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.solvoVel.tapnpayconsumer.R
import com.solvoVel.tapnpayconsumer.activity.base.BaseActivityForTapNPayService
import com.solvoVel.tapnpayconsumer.activity.utility.MenuItemItem
import com.solvoVel.tapnpayconsumer.activity.utility.SectionWiseAllMenuItem
import com.solvoVel.tapnpayconsumer.utils.MainMenu
import com.solvoVel.tapnpayconsumer.utils.MessageType
import com.solvoVel.tapnpayconsumer.utils.UniversalRecyclerViewAdapter
import com.solvoVel.tapnpayconsumer.utils.Utils
import java.io.IOException
import java.io.InputStream

class SettingsActivity : BaseActivityForTapNPayService() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // The action bar is asserted non-null, so the activity's theme must provide one or this
        // line throws.
        supportActionBar!!.title = "Settings ( v1.2 )"
        // init must run after setContentView because it looks up settingsMenuRV in the inflated
        // layout.
        init()
    }

    private fun init(){
        val context = this@SettingsActivity
        findViewById<RecyclerView>(R.id.settingsMenuRV).layoutManager = LinearLayoutManager(
            context, LinearLayoutManager.VERTICAL, false
        )
        findViewById<RecyclerView>(R.id.settingsMenuRV).itemAnimator = DefaultItemAnimator()
        val gson = Gson()
        val menuText = this.getAssetJsonData(context)
        val editAccMenuData = gson.fromJson(menuText, SectionWiseAllMenuItem::class.java)
        findViewById<RecyclerView>(R.id.settingsMenuRV).adapter =
            UniversalRecyclerViewAdapter(
                context,
                editAccMenuData.menuItem,
                R.layout.settingmenu_recyclerview_item,
                object : UniversalRecyclerViewAdapter.OnRecyclerViewItemSingleViewSet {
                    override fun onItemViewSet(
                        universalViewHolder: UniversalRecyclerViewAdapter.UniversalViewHolder?,
                        itemData: Any?,
                        position: Int
                    ) {
                        // Each element of menuItem must be a MenuItemItem for this cast to
                        // succeed; the smart cast then lets the following lines read menuId
                        // without casting again.
                        universalViewHolder!!.itemView.findViewById<TextView>(R.id.settingsNameTV)
                            .text = (itemData as MenuItemItem).menuName
                        universalViewHolder.itemView.findViewById<ImageView>(R.id.settingsIconIV)
                            .setImageDrawable(
                                ContextCompat.getDrawable(
                                    context,
                                    Utils.getMenuIcon(itemData.menuId)
                                )
                            )

                        universalViewHolder.itemView.setOnClickListener {
                            // The class is looked up twice, once for the null test and once for
                            // the Intent; a menuId with no mapped class shows "Coming Soon."
                            // instead.
                            if (MainMenu.getRespectiveMenuClass(
                                    (itemData as MenuItemItem).menuId
                                ) != null
                            )
                                startActivity(
                                    Intent(
                                        context,
                                        MainMenu.getRespectiveMenuClass( (itemData as MenuItemItem).menuId)
                                    )
                                )
                            else
                                Utils.toastMessage(context, "Coming Soon.", MessageType.Warning)
                        }
                    }
                })

    }

    // Reads the settings menu definition bundled in assets; null if it cannot be read.
    private fun getAssetJsonData(context: Context): String ? {
        var json: String? = ""
        try {
            val inputStream: InputStream = context.assets.open("settings_menu.json")
            // The buffer is sized from available(), and a single read fills it before use closes
            // the stream.
            val size: Int = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.use { it.read(buffer) }
            // The bytes are decoded as UTF-8, so the asset must be stored in that encoding.
            json = String(buffer, Charsets.UTF_8)
            Log.i("data", json)
        } catch (e: IOException) {
            e.printStackTrace()
            // On IOException the stack trace is printed and null is returned rather than the empty
            // starting value.
            return null
        }
        return json
    }
}
