/*
 * Declares VendorLoggingStatus as a class with no state or members.
 */
package com.synetec.datastructs.drone

class VendorLoggingStatus
