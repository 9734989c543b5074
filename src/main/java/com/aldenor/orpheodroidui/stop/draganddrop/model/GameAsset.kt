/*
 * Bundles a list of target images with a list of answer images.
 */
package com.aldenor.orpheodroidui.stop.draganddrop.model

data class GameAsset(
    val option: List<TargetImage>,
    val answer: List<AnswerImage>
)
