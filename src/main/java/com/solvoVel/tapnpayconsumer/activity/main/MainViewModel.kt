/*
 * An empty ViewModel that adds nothing to the base class.
 */
package com.solvoVel.tapnpayconsumer.activity.main

import androidx.lifecycle.ViewModel

class MainViewModel : ViewModel() {
}
