package com.zenvolix.mirror.android.app.job;

import android.content.ComponentName;

import top.niunaijun.blackreflection.annotation.BClassName;
import top.niunaijun.blackreflection.annotation.BField;

/** Mirror of a JobInfo's job id and service. */
@BClassName("android.app.job.JobInfo")
public interface JobInfoContext {
    @BField
    int jobId();

    @BField
    ComponentName service();

    /**
     * The setters take Object, so a wrong value type fails only at runtime.
     */
    @BField
    void _set_jobId(Object value);

    @BField
    void _set_service(Object value);
}
