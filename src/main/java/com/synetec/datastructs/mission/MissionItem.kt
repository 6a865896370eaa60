package com.synetec.datastructs.mission

/**
 * One step of a mission. The JSON field "type" tells which subclass an item is.
 * @property properties capture flags: BEGIN_CAPTURE starts taking pictures at this item,
 * END_CAPTURE stops.
 */
open class MissionItem(val type: MissionItemType) {
    /**
     * A mutable HashSet, so flags can be added after the item is built.
     */
    var properties: MutableSet<PropertyFlag> = HashSet()

    enum class PropertyFlag { BEGIN_CAPTURE, END_CAPTURE }
}
