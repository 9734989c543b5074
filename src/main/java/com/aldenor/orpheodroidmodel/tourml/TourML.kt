package com.aldenor.orpheodroidmodel.tourml

/**
 * The TourML model: a document holds tours; a tour holds stops, assets and connections between
 * stops. Tours, stops, assets and the document itself carry name/value properties.
 */
class Property(val name: String?, val property: String?)

class PropertySet {
    val list: MutableList<Property> = ArrayList()
}

class Source(val uri: String?)

/** A stop's reference to one of the tour's assets, with what the stop uses it for. */
class AssetRef(val id: String?, val usage: String?)

class Asset(val id: String?) {
    val sourceList: MutableList<Source> = ArrayList()
    val propertySet = PropertySet()
}

class Connection(val srcId: String?, val destId: String?)

class Stop(val id: String?, val view: String?, val title: String?) {
    val assetRefList: MutableList<AssetRef> = ArrayList()
    val propertySet = PropertySet()
}

class Tour(val id: String?, val lang: String?, val title: String?) {
    val stopList: MutableList<Stop> = ArrayList()
    val assetList: MutableList<Asset> = ArrayList()
    val connectionList: MutableList<Connection> = ArrayList()
    val propertySet = PropertySet()
}

/** A loaded TourML document: its tours and its app-wide properties, which hold the theme. */
class TourMLApplication {
    val tourList: MutableList<Tour> = ArrayList()
    val propertySet = PropertySet()
}
