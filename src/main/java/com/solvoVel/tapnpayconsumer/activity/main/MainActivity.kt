/*
 * Builds the home screen of the consumer app: a two-level menu read from the bundled menu.json
 * asset, the stored user name and mobile number, a balance area revealed on tap, a pay button that
 * needs camera permission, and bottom-bar shortcuts. onCreate runs init before
 * setLiveDataListeners, so the lateinit view model and the shimmer exist before any observer uses
 * them. The balance request and its reply are split: a tap on the balance label starts a
 * background request through CommonViewModel, and the LiveData observers later update the same
 * TextSwitcher or send the user back to login.
 */
package com.solvoVel.tapnpayconsumer.activity.main

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextSwitcher
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.solvoVel.tapnpayconsumer.R
import com.solvoVel.tapnpayconsumer.activity.base.BaseActivityForTapNPayServiceWithNoActionBar
import com.solvoVel.tapnpayconsumer.activity.login.LoginActivityTapNPay
import com.solvoVel.tapnpayconsumer.activity.qrCodePay.qrCodeScanAndDetails.QrCodeScanActivity
import com.solvoVel.tapnpayconsumer.activity.settings.SettingsActivity
import com.solvoVel.tapnpayconsumer.activity.statement.StatementActivity
import com.solvoVel.tapnpayconsumer.activity.utility.AppMenu
import com.solvoVel.tapnpayconsumer.activity.utility.MenuItemItem
import com.solvoVel.tapnpayconsumer.activity.utility.SectionWiseAllMenuItem
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.CommonViewModel
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.CommonDataGetting
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.CommonDataGettingImpl
import com.solvoVel.tapnpayconsumer.utils.AppData
import com.solvoVel.tapnpayconsumer.utils.MainMenu
import com.solvoVel.tapnpayconsumer.utils.MessageType
import com.solvoVel.tapnpayconsumer.utils.UniversalRecyclerViewAdapter
import com.solvoVel.tapnpayconsumer.utils.Utils
import com.romainpiel.shimmer.Shimmer
import com.romainpiel.shimmer.ShimmerTextView

import java.io.IOException
import java.io.InputStream

/**
 * Home activity. Its only shared state is the model, view model and shimmer fields, all filled
 * during init.
 */
class MainActivity : BaseActivityForTapNPayServiceWithNoActionBar() {
    /**
     * Created in init and passed into every getBalance call made through the view model.
     */
    private lateinit var model: CommonDataGetting
    /**
     * Obtained from ViewModelProviders, so it is scoped to this activity, and its LiveData is
     * observed in setLiveDataListeners.
     */
    private lateinit var viewModel: CommonViewModel
    /**
     * Created in init and stopped with !! in the success observer, so that observer assumes init
     * has already run.
     */
    private var shimmer: Shimmer? = null
    /**
     * Tags the camera permission request. A parameter of onRequestPermissionsResult hides this
     * field, which is why that method compares against this.requestCode.
     */
    private val requestCode = 1100

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Sets a light status bar with a white background, so the status bar icons are drawn dark
        // against it. The light flag needs API 23, so older devices keep their default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorWhite)
        }
        // Order matters: setLiveDataListeners reads viewModel, which init assigns, so swapping
        // these calls would throw on the uninitialized lateinit property.
        init()
        setLiveDataListeners()
    }

    /**
     * Wires every view on the screen: the menu lists, the user labels, the balance switcher and
     * its shimmer, the pay button and the bottom-bar buttons.
     */
    private fun init() {
        model = CommonDataGettingImpl()
        viewModel = ViewModelProviders.of(this).get(CommonViewModel::class.java)
        val context: Context = this@MainActivity
        val mainMenuParentRV = findViewById<RecyclerView>(R.id.menuParentRV)

        mainMenuParentRV.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mainMenuParentRV.itemAnimator = DefaultItemAnimator()
        val gson = Gson()
        // Parses the asset text into AppMenu. Its sectionWiseAllMenu list feeds the outer
        // RecyclerView, and each section's menuItem list feeds an inner one.
        val menu: AppMenu = gson.fromJson(getAssetJsonData(context), AppMenu::class.java)

        //******************************//
        //Set menu section wise dynamically
        //******************************//
        mainMenuParentRV.adapter = UniversalRecyclerViewAdapter(
            context,
            menu.sectionWiseAllMenu,
            R.layout.mainmenu_parent_recyclerview_item,
            object : UniversalRecyclerViewAdapter.OnRecyclerViewItemSingleViewSet {
                // Binds one section row. The data is cast to SectionWiseAllMenuItem, so the
                // adapter's list must hold only that type.
                override fun onItemViewSet(
                    universalViewHolder: UniversalRecyclerViewAdapter.UniversalViewHolder?,
                    data: Any?,
                    position: Int
                ) {
                    universalViewHolder!!.itemView.findViewById<TextView>(R.id.appSectionNameTV).text =
                        (data as SectionWiseAllMenuItem).sectionName
                    // Each section holds its own horizontally scrolling child list, so the screen
                    // scrolls vertically by section and sideways within a section.
                    universalViewHolder.itemView.findViewById<RecyclerView>(R.id.childRV).layoutManager =
                        LinearLayoutManager(this@MainActivity, RecyclerView.HORIZONTAL, false)
                    universalViewHolder.itemView.findViewById<RecyclerView>(R.id.childRV)
                        .itemAnimator = DefaultItemAnimator()
                    //===============================================================================//
                    //Extra bottom margin (in pixels) on the last section
                    //===============================================================================//
                    if (menu.sectionWiseAllMenu.size - 1 == position) {
                        val parentLayout =
                            universalViewHolder.itemView.findViewById<LinearLayout>(R.id.parentView)
                        val layoutParams = parentLayout.layoutParams as ViewGroup.MarginLayoutParams
                        // Only the bottom margin changes. The left, top and right margins are
                        // copied from the current layout params, so margins set in the row layout
                        // stay as they are.
                        layoutParams.setMargins(
                            layoutParams.leftMargin,
                            layoutParams.topMargin,
                            layoutParams.rightMargin,
                            200
                        )
                        universalViewHolder.itemView.findViewById<LinearLayout>(R.id.parentView).layoutParams =
                            layoutParams
                    }
                    //===============================================================================//
                    universalViewHolder.itemView.findViewById<RecyclerView>(R.id.childRV)
                        .itemAnimator = DefaultItemAnimator()
                    // A new child adapter is built on every bind, so a recycled row always shows
                    // the items of the section at this position.
                    universalViewHolder.itemView.findViewById<RecyclerView>(R.id.childRV).adapter =
                        UniversalRecyclerViewAdapter(
                            this@MainActivity,
                            (data).menuItem,
                            R.layout.mainmenu_child_recyclerview_item,
                            object :
                                UniversalRecyclerViewAdapter.OnRecyclerViewItemSingleViewSet {
                                override fun onItemViewSet(
                                    universalViewHolder: UniversalRecyclerViewAdapter.UniversalViewHolder?,
                                    data: Any?,
                                    position: Int
                                ) {
                                    // Binds one app tile: its label comes from menuName, and its
                                    // icon from the drawable that Utils.getMenuIcon returns for
                                    // menuId.
                                    universalViewHolder!!.itemView.findViewById<TextView>(R.id.appNameTV).text =
                                        (data as MenuItemItem).menuName

                                    universalViewHolder.itemView.findViewById<ImageView>(R.id.appIconIV)
                                        .setImageDrawable(
                                            ContextCompat.getDrawable(
                                                this@MainActivity,
                                                Utils.getMenuIcon(data.menuId)
                                            )
                                        )
                                    universalViewHolder.itemView.setOnClickListener(View.OnClickListener {
                                        // The target screen comes from MainMenu by menuId. A null
                                        // result means no screen is mapped, and the user gets a
                                        // "Coming Soon." warning instead of a launch.
                                        if (MainMenu.getRespectiveMenuClass(data.menuId) != null)
                                            startActivity(
                                                Intent(
                                                    this@MainActivity,
                                                    MainMenu.getRespectiveMenuClass(data.menuId)
                                                )
                                            )
                                        else
                                            Utils.toastMessage(
                                                this@MainActivity,
                                                "Coming Soon.",
                                                MessageType.Warning
                                            )
                                    })
                                }
                            })
                }
            })

        //===============================================================================//
        //Set balance amount section
        //===============================================================================//

        findViewById<TextSwitcher>(R.id.textSwitcher).setInAnimation(
            context, android.R.anim.slide_in_left
        )
        // With the in animation set above, each new balance text slides in from the left while the
        // old one slides out to the right.
        findViewById<TextSwitcher>(R.id.textSwitcher).setOutAnimation(
            context, android.R.anim.slide_out_right
        )
        // The stored name is shown only when it is neither null nor blank. Otherwise a fixed
        // placeholder text is shown.
        if (AppData(context).userName.isNullOrBlank().not() &&
            AppData(context).userName!!.isNotEmpty()
        ) {
            findViewById<TextView>(R.id.userNameTV).text = appData!!.userName
        } else
            findViewById<TextView>(R.id.userNameTV).text = "Username not found"

        // Same rule as for the name: a null or blank stored mobile number falls back to a
        // placeholder.
        if (AppData(context).userMobile.isNullOrBlank().not() &&
            AppData(context).userMobile!!.isNotEmpty()
        ) {
            findViewById<TextView>(R.id.userMobileTV).text = appData!!.userMobile
        } else
            findViewById<TextView>(R.id.userMobileTV).text = "Mobile no. not found"
        //===============================================================================//
        //Set Shimmer
        //===============================================================================//
        shimmer = Shimmer()
        // Tapping the balance area asks for the balance, but only while the default label is
        // showing.
        findViewById<TextSwitcher>(R.id.textSwitcher).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                // The current child of the switcher is cast to ShimmerTextView, so the layout must
                // supply that view type. A request starts only when the trimmed text equals the
                // balance_amount string, so a tap on an amount already shown does nothing.
                if (findViewById<TextSwitcher>(R.id.textSwitcher).currentView.let {
                        it as ShimmerTextView
                    }.text.trim() == resources.getString(R.string.balance_amount)
                ) {
                    shimmer!!.start(findViewById<TextSwitcher>(R.id.textSwitcher).currentView
                        .let {
                            it as ShimmerTextView
                        })
                    // The request runs off the main thread after a 2000 ms pause, so the shimmer
                    // plays for at least two seconds. The reply comes back through the LiveData
                    // observers rather than from this thread. The stored mobile number is read
                    // with !!, so it must be present.
                    Thread(object : Runnable {
                        override fun run() {
                            Thread.sleep(2000)
                            viewModel.getBalance(
                                AppData(this@MainActivity).userMobile!!,
                                model
                            )
                        }
                    }).start()
                }
            }
        })

        // Opens the QR scanner at once when camera permission is already granted. Otherwise it
        // asks for permission, and the answer is handled in onRequestPermissionsResult.
        findViewById<FloatingActionButton>(R.id.payFabButton).setOnClickListener(View.OnClickListener {
            if (ContextCompat.checkSelfPermission(
                    this@MainActivity,
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                val intent = Intent(this@MainActivity, QrCodeScanActivity::class.java)
                startActivity(intent)
            } else {
                // The result of this request arrives in onRequestPermissionsResult, tagged with
                // requestCode 1100.
                ActivityCompat.requestPermissions(
                    this@MainActivity,
                    arrayOf(Manifest.permission.CAMERA),
                    requestCode
                )
            }
        })

        //===============================================================================//
        //Bottom app bar buttons
        //===============================================================================//

        findViewById<BottomAppBar>(R.id.bottom_app_bar).findViewById<LinearLayout>(R.id.settingsBtnLL)
            .setOnClickListener(View.OnClickListener {
                startActivity(
                    Intent(
                        this@MainActivity, SettingsActivity::class.java
                    )
                )
            })

        findViewById<BottomAppBar>(R.id.bottom_app_bar).findViewById<LinearLayout>(R.id.historyBtnLL)
            .setOnClickListener(View.OnClickListener {
                startActivity(
                    Intent(
                        this@MainActivity,
                        StatementActivity::class.java
                    )
                )
            })
        //===============================================================================//
    }


    /**
     * Connects the view model's LiveData to the balance switcher and to login. Each observer is
     * bound to this activity's lifecycle, so it fires only while the activity is active.
     */
    private fun setLiveDataListeners() {

        // On success the value is turned into a Double, formatted and followed by " ৳". For
        // example, a balance of 1500 shows Utils.formatBalanceAmount(1500.0) plus the taka sign.
        // The shimmer is then cancelled.
        viewModel.getBalanceSuccessfulData.observe(this, Observer {
            findViewById<TextSwitcher>(R.id.textSwitcher).setText(
                Utils.formatBalanceAmount(it.toDouble()) + " ৳"
            )
            shimmer!!.cancel()
        })

        // A failed balance fetch sends the user to login. CLEAR_TASK with NEW_TASK empties the
        // back stack, so back from login cannot return here, and finish ends this screen.
        viewModel.getBalanceFailedData.observe(this, Observer {
            val intent = Intent(applicationContext, LoginActivityTapNPay::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        })

        // Restores the default label. That label is the only text that lets a later tap fetch the
        // balance again.
        viewModel.changeBalanceDataToDefault.observe(this, Observer {
            findViewById<TextSwitcher>(R.id.textSwitcher).setText(resources.getString(R.string.balance_amount))
        })

    }

    /**
     * Finishes the camera permission flow that the pay button started.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == this.requestCode) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // When permission is granted, the pay button's click is replayed. Its handler
                // checks the permission again, now finds it granted, and opens the scanner.
                findViewById<FloatingActionButton>(R.id.payFabButton).callOnClick()
            } else {
                Utils.toastMessage(
                    this@MainActivity,
                    "Please allow this permission for further operation.",
                    MessageType.Warning
                )
            }
        }
    }

    /**
     * Inflates dashboard_main_menu and returns true so the menu is displayed.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        menuInflater.inflate(R.menu.dashboard_main_menu, menu)
        return true
    }


    /**
     * Returning true for action_settings marks that item as handled without starting anything.
     * Every other item goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_settings ->
                return true
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Reads the whole menu.json asset into one string and returns null when opening or reading it
     * throws IOException.
     */
    private fun getAssetJsonData(context: Context): String? {
        var json: String? = null
        json = try {
            val `is`: InputStream = context.assets.open("menu.json")
            // The buffer is sized from available() and filled with one read call, and use closes
            // the stream afterwards.
            val size: Int = `is`.available()
            val buffer = ByteArray(size)
            `is`.use {
                it.read(buffer)
            }
            // The bytes are decoded with the platform default charset.
            String(buffer)
        } catch (ex: IOException) {
            ex.printStackTrace()
            // Returning null here skips the log line below, whose !! would otherwise throw on a
            // null string.
            return null
        }
        Log.i("data", json!!)
        return json
    }

    /**
     * Back does not close the screen directly. It shows a confirmation dialog that can't be
     * dismissed by tapping outside it. "Yes" finishes the activity and "No" only closes the
     * dialog.
     */
    override fun onBackPressed() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle("Quit Application")
        builder.setMessage("You want to quit Application ?")
            .setCancelable(false)
            .setPositiveButton("Yes") { _: DialogInterface?, _: Int ->
                finish()
            }
            .setNegativeButton("No") { dialog, _ -> dialog.cancel() }
        val alertDialog: AlertDialog = builder.create()
        alertDialog.show()
    }

}
