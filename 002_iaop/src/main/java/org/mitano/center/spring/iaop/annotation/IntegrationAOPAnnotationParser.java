/*
 * Contract for turning the annotation on a method or class into an integration-AOP attribute.
 */
package org.mitano.center.spring.iaop.annotation;

import java.lang.reflect.AnnotatedElement;

import org.mitano.center.spring.iaop.interceptor.IntegrationAOPAttribute;

public interface IntegrationAOPAnnotationParser
{
    IntegrationAOPAttribute parseIntegrationAOPAnnotation(AnnotatedElement ae);
}
