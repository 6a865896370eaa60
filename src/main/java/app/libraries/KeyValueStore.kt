/*
 * Typed key-value storage: put stores a value under a key, each get returns the stored value or
 * the given default, and remove deletes a key.
 */
package app.libraries

interface KeyValueStore {
	fun putBoolean(key: String, value: Boolean)
	fun putInt(key: String, value: Int)
	fun putFloat(key: String, value: Float)
	fun putString(key: String, value: String)
	fun putDouble(key: String, value: Double)

	fun getBoolean(key: String, defaultValue: Boolean): Boolean
	fun getInt(key: String, defaultValue: Int): Int
	fun getFloat(key: String, defaultValue: Float): Float
	fun getString(key: String, defaultVaule: String): String
	fun getDouble(key: String, defaultValue: Double): Double
	fun remove(key: String)
}
