/*
 * Supplies exception-handling attributes by reading @Exceptional through a pluggable
 * ExceptionalAnnotationParser. It fills in both lookup hooks of
 * AbstractExceptionalAttributeSource, so the method lookup and the class lookup end in the same
 * parser call. The base class decides which methods and classes are asked and caches the results.
 * This class only turns one annotated element into an attribute or null.
 */
package org.mitano.center.spring.ex.annotation;

import java.io.Serializable;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Method;

import org.mitano.center.spring.ex.interceptor.AbstractExceptionalAttributeSource;
import org.mitano.center.spring.ex.interceptor.ExceptionalAttribute;

/***
 * 基于标注注解的ExceptionalAnnotationParser解析
 * 
 * 
 */
public class AnnotationExceptionalAttributeSource extends AbstractExceptionalAttributeSource implements Serializable
{

    /**
     * Defaults to SpringExceptionalAnnotationParser; the one-argument constructor and the setter
     * replace it.
     */
    private ExceptionalAnnotationParser exceptionalAnnotationParser = new SpringExceptionalAnnotationParser();

    public AnnotationExceptionalAttributeSource()
    {
    }

    public AnnotationExceptionalAttributeSource(ExceptionalAnnotationParser annotationParser)
    {
        this.exceptionalAnnotationParser = annotationParser;
    }

    protected ExceptionalAttribute findExceptionalAttribute(Method method)
    {
        return determineExceptionalAttribute(method);
    }

    protected ExceptionalAttribute findExceptionalAttribute(Class clazz)
    {
        return determineExceptionalAttribute(clazz);
    }

    protected ExceptionalAttribute determineExceptionalAttribute(AnnotatedElement ae)
    {
        return exceptionalAnnotationParser.parseExceptionalAnnotation(ae);
    }

    public ExceptionalAnnotationParser getExceptionalAnnotationParser()
    {
        return exceptionalAnnotationParser;
    }

    public void setExceptionalAnnotationParser(ExceptionalAnnotationParser exceptionalAnnotationParser)
    {
        this.exceptionalAnnotationParser = exceptionalAnnotationParser;
    }

}
