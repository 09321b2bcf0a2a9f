/*
 * Resolves integration-AOP attributes by handing each method or class to a pluggable annotation
 * parser. The inherited lookup in the abstract source calls the two find hooks, caches their
 * result and sets the fallback order between method and class. Without an explicit parser, the
 * default parser reads the IntegrationAOP annotation.
 */
package org.mitano.center.spring.iaop.annotation;

import java.io.Serializable;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Method;

import org.mitano.center.spring.iaop.interceptor.AbstractIntegrationAOPAttributeSource;
import org.mitano.center.spring.iaop.interceptor.IntegrationAOPAttribute;

public class AnnotationIntegrationAOPAttributeSource

extends AbstractIntegrationAOPAttributeSource

implements Serializable
{
    private IntegrationAOPAnnotationParser integrationAOPAnnotationParser;

    public AnnotationIntegrationAOPAttributeSource() {
        this.integrationAOPAnnotationParser = new SpringIntegrationAOPAnnotationParser();
    }

    public AnnotationIntegrationAOPAttributeSource(IntegrationAOPAnnotationParser annotationParser) {
        this.integrationAOPAnnotationParser = annotationParser;
    }

    /**
     * Both find hooks share this method, so methods and classes are parsed the same way, and a
     * null result means no attribute.
     */
    protected IntegrationAOPAttribute determineExceptionalAttribute(AnnotatedElement ae) {
        return this.integrationAOPAnnotationParser.parseIntegrationAOPAnnotation(ae);
    }

    public IntegrationAOPAnnotationParser getExceptionalAnnotationParser() {
        return this.integrationAOPAnnotationParser;
    }

    public void setExceptionalAnnotationParser(IntegrationAOPAnnotationParser exceptionalAnnotationParser) {
        this.integrationAOPAnnotationParser = exceptionalAnnotationParser;
    }

    protected IntegrationAOPAttribute findIntegrationAOPAttribute(Method method) {
        return determineExceptionalAttribute(method);
    }

    protected IntegrationAOPAttribute findIntegrationAOPAttribute(Class clazz) {
        return determineExceptionalAttribute(clazz);
    }
}
