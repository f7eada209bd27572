package com.zenvolix.mirror.android.content;


import top.niunaijun.blackreflection.annotation.BClassName;

/** Mirror of android.content.AttributionSource (see BlackReflection). */
@BClassName("android.content.AttributionSource")
public interface AttributionSourceContext {

}
