package com.aldenor.orpheodroidmodel

/** The app's language, as a TourML language code ("en", "fr"). */
class Language(val lang: String?)
