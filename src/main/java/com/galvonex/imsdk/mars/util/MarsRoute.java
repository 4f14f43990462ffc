/*
 * Runtime-retained, inherited class annotation that declares a task's route: connection kind, auth
 * need, priority, host and path. Only path has no default and must be given.
 */
package com.galvonex.imsdk.mars.util;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface MarsRoute {

    /**
     * 是否启用长链接
     */
    boolean longConnection() default true;

    /**
     * 是否需要AuthSeq
     */
    boolean needAuth() default false;

    /**
     * 任务优先级
     */
    int priority() default -1;

    // Defaults to an empty string when omitted.
    String host() default "";

    /**
     * 请求路径
     */
    String path();

}
