/*
 * Holds one library's identity, version, owner, website and license details.
 */
package app.libraries

data class LibraryEntry(
	val artifactId: String,
	val name: String,
	val version: String,
	val owner: String,
	val webSite: String,
	val licenseName: String,
	val licenseText: String,
	val licenseLink: String
)
