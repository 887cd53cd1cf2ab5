// Stand-in for the Kotlin Android Extensions synthetic view properties (the compiler plugin is gone
// from Kotlin 2): each property finds the view of that id in the layout activity_choose_city.
package kotlinx.android.synthetic.main.activity_choose_city

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elmemex.weather.R

/**
 * Looked up on every access, whereas the plugin cached each view.
 */
val Activity.locationCity: TextView get() = findViewById(R.id.locationCity)
val Activity.textSearch: EditText get() = findViewById(R.id.textSearch)
val Activity.searchResultView: RecyclerView get() = findViewById(R.id.searchResultView)
val Activity.hotCity: RecyclerView get() = findViewById(R.id.hotCity)
val Activity.deleteIcon: ImageView get() = findViewById(R.id.deleteIcon)
val Activity.back: ImageView get() = findViewById(R.id.back)
