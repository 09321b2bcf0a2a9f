/*
 * Reads @Exceptional from a method or class and copies its three values into a new
 * DefaultExceptionalAttribute. Elements without the annotation give null, which callers treat as
 * not configured.
 */
package org.mitano.center.spring.ex.annotation;

import java.io.Serializable;
import java.lang.reflect.AnnotatedElement;

import org.mitano.center.spring.ex.interceptor.DefaultExceptionalAttribute;

/***
 * 
 * Spring敏感异常注解
 * 
 * 
 */
public class SpringExceptionalAnnotationParser implements ExceptionalAnnotationParser, Serializable
{

    public DefaultExceptionalAttribute parseExceptionalAnnotation(AnnotatedElement ae)
    {
        Exceptional ann = ae.getAnnotation(Exceptional.class);
        if (ann != null)
        {
            // A fresh object is built on every call, so no two callers share one attribute
            // instance.
            DefaultExceptionalAttribute defaults = new DefaultExceptionalAttribute();
            defaults.setSensitiveException(ann.sensitiveException());
            defaults.setSwitchFlag(ann.switchFlag());
            defaults.setIgnoreException(ann.ignoreException());

            return defaults;
        }

        return null;
    }
}
