package app.libraries

import android.annotation.SuppressLint
import android.content.Context
import com.mikepenz.aboutlibraries.util.ResourceFields

/**
 * Suppresses every lint check for this function. The result is whatever ResourceFields.read
 * returns.
 */
@SuppressLint("all")
fun loadLibraries(context: Context): Array<String> {
	return ResourceFields.read(context)
}
