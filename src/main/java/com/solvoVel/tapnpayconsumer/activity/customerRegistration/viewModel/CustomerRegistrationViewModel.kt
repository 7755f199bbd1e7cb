/*
 * Declares a ViewModel subclass that holds no state and defines no members.
 */
package com.solvoVel.tapnpayconsumer.activity.customerRegistration.viewModel

import androidx.lifecycle.ViewModel

class CustomerRegistrationViewModel : ViewModel() { }
