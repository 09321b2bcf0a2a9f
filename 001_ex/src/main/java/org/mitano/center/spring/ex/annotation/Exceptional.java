/*
 * Marks a class or method for exception filtering, and runtime retention lets the parser read it
 * by reflection. By default only RuntimeException and its subclasses are sensitive, and nothing is
 * ignored.
 */
package org.mitano.center.spring.ex.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target( { ElementType.TYPE, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Exceptional
{

    Class<? extends Throwable>[] sensitiveException() default RuntimeException.class;

    int switchFlag() default 0;

    Class<? extends Throwable>[] ignoreException() default {};
}
