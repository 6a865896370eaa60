/*
 * A KeyValueStore that forwards every read, write and removal unchanged to another store held in
 * underlyingStore, so the backing store can be chosen or replaced after this object is created.
 */
package app.libraries

class DelegatingStore: KeyValueStore {
	/**
	 * Must be assigned before any call, because reading it unset throws
	 * UninitializedPropertyAccessException; reassigning it redirects all later calls.
	 */
	lateinit var underlyingStore: KeyValueStore

	override fun putDouble(key: String, value: Double) {
		underlyingStore.putDouble(key, value)
	}

	override fun getString(key: String, defaultVaule: String): String {
		// Defaults pass straight through, and this class adds no fallback of its own.
		return underlyingStore.getString(key, defaultVaule)
	}

	override fun putString(key: String, value: String) {
		underlyingStore.putString(key, value)
	}

	override fun putFloat(key: String, value: Float) {
		underlyingStore.putFloat(key, value)
	}

	override fun putInt(key: String, value: Int) {
		underlyingStore.putInt(key, value)
	}

	override fun getFloat(key: String, defaultValue: Float): Float {
		return underlyingStore.getFloat(key, defaultValue)
	}

	override fun getInt(key: String, defaultValue: Int): Int {
		return underlyingStore.getInt(key, defaultValue)
	}

	override fun getBoolean(key: String, defaultValue: Boolean): Boolean {
		return underlyingStore.getBoolean(key, defaultValue)
	}

	override fun getDouble(key: String, defaultValue: Double): Double {
		return underlyingStore.getDouble(key, defaultValue)
	}

	override fun putBoolean(key: String, value: Boolean) {
		underlyingStore.putBoolean(key, value)
	}

	override fun remove(key: String) {
		underlyingStore.remove(key)
	}
}
