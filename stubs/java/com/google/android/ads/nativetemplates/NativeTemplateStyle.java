// Stand-in for the Google native ad templates' NativeTemplateStyle: the stand-in TemplateView
// draws no ad, so a style holds nothing.
package com.google.android.ads.nativetemplates;

public final class NativeTemplateStyle {
    private NativeTemplateStyle() {
    }

    public static final class Builder {
        public NativeTemplateStyle build() {
            return new NativeTemplateStyle();
        }
    }
}
