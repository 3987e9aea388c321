/*
 * Runtime-retained field annotation holding two strings, selected and noSelected. Only selected
 * must be given; noSelected defaults to empty.
 */
package com.pelronor.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 自定义双值控件annotation
 **/
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Select {

    String noSelected() default "";
    String selected();

}
