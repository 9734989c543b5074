/*
 * Parcelable record whose userAnswerIndex and isRight are mutable, userAnswerIndex nullable.
 */
package com.aldenor.orpheodroidui.stop.draganddrop.model

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class OptionRaw(val answerIndex: Int, var userAnswerIndex: Int?, var isRight: Boolean): Parcelable
