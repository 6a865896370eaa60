package app.libraries

import android.annotation.SuppressLint
import android.content.Context
import com.mikepenz.aboutlibraries.util.getFields

/**
 * Suppresses every lint check for this function. The result is whatever AboutLibraries'
 * getFields returns.
 */
@SuppressLint("all")
fun loadLibraries(context: Context): Array<String> {
	return context.getFields()
}
