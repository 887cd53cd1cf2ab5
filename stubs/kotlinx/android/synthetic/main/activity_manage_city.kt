// Stand-in for the Kotlin Android Extensions synthetic view properties (the compiler plugin is gone
// from Kotlin 2): each property finds the view of that id in the layout activity_manage_city.
package kotlinx.android.synthetic.main.activity_manage_city

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.elmemex.weather.R
import com.elmemex.weather.feedback.ActionBar

/**
 * Looked up on each access; the plugin cached views.
 */
val Activity.actionBar1: ActionBar get() = findViewById(R.id.actionBar1)
val Activity.searchResultView: RecyclerView get() = findViewById(R.id.searchResultView)
