/*
 * Static factories that build Android platform builders and value objects for content info,
 * precomputed text parameters and window insets. Each one turns its nullable arguments into
 * non-null ones and hands them to the platform constructor.
 */
package androidx.core.util

import android.content.ClipData
import android.graphics.Insets
import android.text.PrecomputedText
import android.text.TextPaint
import android.view.ContentInfo
import android.view.WindowInsets
import android.view.WindowInsetsAnimation

object HalfKtExternalSyntheticApiModelOutline0 {
    @JvmStatic
    fun newContentInfoBuilder(clipData: ClipData?, i: Int): ContentInfo.Builder {
        // The !! throws NullPointerException when clipData is null, and i goes through unchecked
        // as the builder's source.
        return ContentInfo.Builder(clipData!!, i)
    }

    @JvmStatic
    fun newContentInfoBuilderFrom(contentInfo: ContentInfo?): ContentInfo.Builder {
        return ContentInfo.Builder(contentInfo!!)
    }

    @JvmStatic
    fun newPrecomputedTextParamsBuilder(textPaint: TextPaint?): PrecomputedText.Params.Builder {
        return PrecomputedText.Params.Builder(textPaint!!)
    }

    @JvmStatic
    fun newWindowInsetsAnimationBounds(insets: Insets?, insets2: Insets?): WindowInsetsAnimation.Bounds {
        // The first argument is the lower bound and the second is the upper bound; a null in
        // either one throws.
        return WindowInsetsAnimation.Bounds(insets!!, insets2!!)
    }

    @JvmStatic
    fun newWindowInsetsBuilder(): WindowInsets.Builder {
        return WindowInsets.Builder()
    }

    // Intentionally empty.
    @JvmStatic
    fun doNothing() {}

    // Intentionally empty.
    @JvmStatic
    fun doNothingElse() {}
}
