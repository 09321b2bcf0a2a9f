/*
 * Maps the annotation-exceptional element of this XML namespace to a new
 * AnnotationExceptionalBeanDefinitionParser when Spring initialises the handler.
 */
package org.mitano.center.spring.ex.config;

import org.springframework.beans.factory.xml.NamespaceHandlerSupport;

public class ExNamespaceHandler extends NamespaceHandlerSupport
{

    public ExNamespaceHandler()
    {
    }

    public void init()
    {
        registerBeanDefinitionParser("annotation-exceptional", new AnnotationExceptionalBeanDefinitionParser());
    }
}
