/*
 * Enum type of SetPhotoImageDistortionTypeCommand's preset; it declares no constants.
 */
package com.synetec.datastructs

enum class PhotoImageDistortionFixedType
