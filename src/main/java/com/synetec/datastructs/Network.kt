/*
 * Declares Network, an empty class without properties or members.
 */
package com.synetec.datastructs

class Network
