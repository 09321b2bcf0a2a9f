/*
 * Turns the annotation on a method or class into an ExceptionalAttribute, or into null when there
 * is none.
 */
package org.mitano.center.spring.ex.annotation;

import java.lang.reflect.AnnotatedElement;

import org.mitano.center.spring.ex.interceptor.ExceptionalAttribute;

/***
 * ExceptionalAttribute的标注策略
 * 
 * 
 */
public interface ExceptionalAnnotationParser
{
    ExceptionalAttribute parseExceptionalAnnotation(AnnotatedElement ae);
}
