/*
 * Heading rule for a mission; REGION_OF_INTEREST uses Mission.regionOfInterest.
 */
package com.synetec.datastructs.mission

enum class HeadingMode { AUTO, MANUAL_YAW, FIXED_YAW_AUTO, REGION_OF_INTEREST }
