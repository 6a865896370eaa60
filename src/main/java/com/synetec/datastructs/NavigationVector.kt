/*
 * Declares NavigationVector, an empty class without properties or members.
 */
package com.synetec.datastructs

class NavigationVector
