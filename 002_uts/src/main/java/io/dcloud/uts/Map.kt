package io.dcloud.uts

/** The runtime's map; it iterates in insertion order. */
class Map<K, V> : LinkedHashMap<K, V>()
