/*
 * Holds text styles, ten colors and an enabled flag as observable Compose state. Composables that
 * read a property recompose when that property is reassigned. Each property is backed by a private
 * MutableState seeded from the matching constructor argument. The getter reads that state and the
 * setter writes it. @Stable tells the Compose compiler that changes to these public properties are
 * reported through that state.
 */
package com.briverex.itime.composable

import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.structuralEqualityPolicy
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle

@Stable
class TextStyles(
    h5: TextStyle,
    h6: TextStyle,
    subTitle: TextStyle,
    color1: Color,
    color2: Color,
    color3: Color,
    color4: Color,
    color5: Color,
    color6: Color,
    color7: Color,
    color8: Color,
    color9: Color,
    color10: Color,
    enabled: Boolean
) {
    /**
     * structuralEqualityPolicy compares old and new values with ==, so assigning a TextStyle equal
     * to the current one is not recorded as a change and triggers no recomposition.
     */
    private val h6State = mutableStateOf(h6, structuralEqualityPolicy())
    /**
     * Reading h6 during composition subscribes the reading composable to h6State, so a later
     * assignment invalidates only the composables that read it.
     */
    var h6: TextStyle
        get() = h6State.value
        set(value) {
            // The write goes into the snapshot system; readers see the new value on their next
            // recomposition.
            h6State.value = value;
        }

    private val subTitleState = mutableStateOf(subTitle, structuralEqualityPolicy())
    var subTitle: TextStyle
        get() = subTitleState.value
        set(value) {
            subTitleState.value = value;
        }

    /**
     * Each colorN follows the same pattern, and Color values compare by value, so reassigning an
     * identical color is ignored.
     */
    private val color1State = mutableStateOf(color1, structuralEqualityPolicy())
    var color1: Color
        get() = color1State.value
        set(value) {
            color1State.value = value;
        }

    private val color2State = mutableStateOf(color2, structuralEqualityPolicy())
    var color2: Color
        get() = color2State.value
        set(value) {
            color2State.value = value;
        }

    private val color3State = mutableStateOf(color3, structuralEqualityPolicy())
    var color3: Color
        get() = color3State.value
        set(value) {
            color3State.value = value;
        }

    private val color4State = mutableStateOf(color4, structuralEqualityPolicy())
    var color4: Color
        get() = color4State.value
        set(value) {
            color4State.value = value;
        }

    private val color5State = mutableStateOf(color5, structuralEqualityPolicy())
    var color5: Color
        get() = color5State.value
        set(value) {
            color5State.value = value;
        }
    private val color6State = mutableStateOf(color6, structuralEqualityPolicy())
    var color6: Color
        get() = color6State.value
        set(value) {
            color6State.value = value;
        }
    private val color7State = mutableStateOf(color7, structuralEqualityPolicy())
    var color7: Color
        get() = color7State.value
        set(value) {
            color7State.value = value;
        }
    private val color8State = mutableStateOf(color8, structuralEqualityPolicy())
    var color8: Color
        get() = color8State.value
        set(value) {
            color8State.value = value;
        }
    private val color9State = mutableStateOf(color9, structuralEqualityPolicy())
    var color9: Color
        get() = color9State.value
        set(value) {
            color9State.value = value;
        }
    private val color10State = mutableStateOf(color10, structuralEqualityPolicy())
    var color10: Color
        get() = color10State.value
        set(value) {
            color10State.value = value;
        }

    /**
     * With no policy passed, mutableStateOf falls back to structural equality, so setting enabled
     * to its current value is also ignored.
     */
    private val enabledState = mutableStateOf(enabled)
    var enabled: Boolean
        get() = enabledState.value
        set(value) {
            enabledState.value = value;
        }

}
