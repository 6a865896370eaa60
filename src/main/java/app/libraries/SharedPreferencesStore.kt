/*
 * Backs KeyValueStore with Android SharedPreferences, writing each put through its own editor with
 * apply and storing doubles as long bit patterns, since SharedPreferences has no double type.
 */
package app.libraries

import android.content.SharedPreferences

class SharedPreferencesStore(val preferences: SharedPreferences) : KeyValueStore {
	override fun getDouble(key: String, defaultValue: Double): Double {
		return try {
			// The default is converted to bits too, so a missing key decodes back to exactly
			// defaultValue.
			java.lang.Double.longBitsToDouble(
				preferences.getLong(key, java.lang.Double.doubleToLongBits(defaultValue))
			)
		} catch (e: ClassCastException) {
			// Reached when the key holds a value of another type, such as a String.
			defaultValue
		}
	}

	override fun remove(key: String) {
		// apply queues the disk write and returns before it finishes.
		preferences.edit().remove(key).apply()
	}

	override fun putString(key: String, value: String) {
		return preferences.edit().putString(key, value).apply()
	}

	override fun putFloat(key: String, value: Float) {
		preferences.edit().putFloat(key, value).apply()
	}

	override fun putInt(key: String, value: Int) {
		preferences.edit().putInt(key, value).apply()
	}

	override fun getFloat(key: String, defaultValue: Float): Float {
		return preferences.getFloat(key, defaultValue)
	}

	override fun putBoolean(key: String, value: Boolean) {
		preferences.edit().putBoolean(key, value).apply()
	}

	override fun putDouble(key: String, value: Double) {
		preferences.edit().putLong(key, java.lang.Double.doubleToRawLongBits(value)).apply()
	}

	override fun getInt(key: String, defaultValue: Int): Int {
		return preferences.getInt(key, defaultValue)
	}

	override fun getString(key: String, defaultVaule: String): String {
		return preferences.getString(key, defaultVaule)
	}

	override fun getBoolean(key: String, defaultValue: Boolean): Boolean {
		return preferences.getBoolean(key, defaultValue)
	}
}
