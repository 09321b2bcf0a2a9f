/*
 * Maps the annotation-integrationAOP element of this XML namespace to the parser that sets up the
 * integration-AOP advisor.
 */
package org.mitano.center.spring.iaop.config;

import org.springframework.beans.factory.xml.NamespaceHandlerSupport;

public class IAOPNamespaceHandler extends NamespaceHandlerSupport
{
    public void init()
    {
        registerBeanDefinitionParser("annotation-integrationAOP",
            new AnnotationIntegrationAOPBeanDefinitionParser());
    }
}
