/*
 * Holds one shared, nullable root ViewGroup for the whole process.
 */
package app.libraries

import android.annotation.SuppressLint
import android.view.ViewGroup
import kotlin.jvm.JvmStatic

@SuppressLint("StaticFieldLeak")
object RootViewHolder {
	@JvmStatic
	var rootView: ViewGroup? = null
}
