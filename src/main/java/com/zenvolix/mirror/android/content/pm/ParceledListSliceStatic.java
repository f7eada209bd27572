package com.zenvolix.mirror.android.content.pm;

import java.util.List;

import top.niunaijun.blackreflection.annotation.BClassName;

/** Mirror of android.content.pm.ParceledListSlice (see BlackReflection). */
@BClassName("android.content.pm.ParceledListSlice")
public interface ParceledListSliceStatic {
    /**
     * Two constructors: one wraps a list, the other starts empty.
     */
    Object _new(List<?> list);

    Object _new();
}
