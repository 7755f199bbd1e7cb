/*
 * Hosts the customer registration screen without an action bar. onCreate inflates the layout,
 * builds the registration model and obtains the view model, and only then sets up the user name
 * listener.
 */
package com.solvoVel.tapnpayconsumer.activity.customerRegistration.view

import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.solvoVel.tapnpayconsumer.R
import com.solvoVel.tapnpayconsumer.activity.base.BaseActivityForTapNPayServiceWithNoActionBar
import com.solvoVel.tapnpayconsumer.activity.customerRegistration.model.OnRegistrationDoing
import com.solvoVel.tapnpayconsumer.activity.customerRegistration.model.OnRegistrationDoingImpl
import com.solvoVel.tapnpayconsumer.activity.customerRegistration.viewModel.CustomerRegistrationViewModel

class CustomerRegistrationActivity : BaseActivityForTapNPayServiceWithNoActionBar() {

    private lateinit var viewModel: CustomerRegistrationViewModel
    private lateinit var model: OnRegistrationDoing

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_registration)
        // Passing the application context keeps the model from holding a reference to this
        // activity.
        model = OnRegistrationDoingImpl(applicationContext)
        // ViewModelProviders scopes the view model to this activity, so the same instance comes
        // back after configuration changes such as rotation.
        viewModel = ViewModelProviders.of(this).get(CustomerRegistrationViewModel::class.java)

        setUserNameFocusListener()
    }

    private fun setUserNameFocusListener() {

    }
}
