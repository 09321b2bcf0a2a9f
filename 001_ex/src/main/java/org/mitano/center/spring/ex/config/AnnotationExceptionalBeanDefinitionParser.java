/*
 * Handles the annotation-exceptional XML element by registering Spring's auto-proxy creator and,
 * once per registry, an advisor bean that wraps an ExceptionalInterceptor. The interceptor gets an
 * inner AnnotationExceptionalAttributeSource and a reference to the manager bean named on the
 * element, so annotated beans are proxied and their exceptions are filtered. parse only changes
 * the registry and returns null.
 */
package org.mitano.center.spring.ex.config;

import org.mitano.center.spring.ex.interceptor.ExceptionalAttributeSourceAdvisor;
import org.mitano.center.spring.ex.interceptor.ExceptionalInterceptor;
import org.springframework.aop.config.AopNamespaceUtils;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.parsing.BeanComponentDefinition;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.beans.factory.xml.BeanDefinitionParser;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

/***
 * 解析exceptional-manager属性
 * 
 * 
 */
class AnnotationExceptionalBeanDefinitionParser implements BeanDefinitionParser
{
    /**
     * Manager bean name used when the element has no exceptional-manager attribute.
     */
    public static final String DEFAULT_EXCEPTIONAL_MANAGER_BEAN_NAME = "exceptionalManager";

    /**
     * Fixed advisor bean name; its presence in the registry is what stops a second element from
     * registering another advisor.
     */
    public static final String EXCEPTIONAL_ADVISOR_BEAN_NAME = "org.mitano.center.spring.ex.config.internalExceptionalAdvisor";

    public AnnotationExceptionalBeanDefinitionParser()
    {
    }

    public BeanDefinition parse(Element element, ParserContext parserContext)
    {
        AopAutoProxyConfigurer.configureAutoProxyCreator(element, parserContext);
        return null;
    }

    /**
     * Adds the manager as a runtime reference by bean name, so the bean is looked up when the
     * interceptor is created and has to exist by then. For example,
     * exceptional-manager="myManager" wires bean myManager, and without the attribute the bean
     * named exceptionalManager is used.
     */
    private static void registerExceptionalManager(Element element, BeanDefinition def)
    {
        String exceptionalManagerName = element.hasAttribute(ExNamespaceUtils.EXCEPTIONAL_MANAGER_ATTRIBUTE) ? element
                .getAttribute(ExNamespaceUtils.EXCEPTIONAL_MANAGER_ATTRIBUTE) : DEFAULT_EXCEPTIONAL_MANAGER_BEAN_NAME;
        def.getPropertyValues().addPropertyValue("exceptionalManager", new RuntimeBeanReference(exceptionalManagerName));
    }

    /**
     * 解析
     * 
     * 
     */
    private static class AopAutoProxyConfigurer
    {
        public AopAutoProxyConfigurer()
        {
        }

        public static void configureAutoProxyCreator(Element element, ParserContext parserContext)
        {
            // Runs for every element, even when the advisor already exists.
            AopNamespaceUtils.registerAutoProxyCreatorIfNecessary(parserContext, element);
            // Once the advisor name is registered, later annotation-exceptional elements, and
            // their exceptional-manager attributes, leave the advisor unchanged.
            if (!parserContext.getRegistry().containsBeanDefinition(EXCEPTIONAL_ADVISOR_BEAN_NAME))
            {
                RootBeanDefinition interceptorDef = new RootBeanDefinition(ExceptionalInterceptor.class);
                interceptorDef.setSource(parserContext.extractSource(element));
                // The infrastructure role marks both definitions as framework internals rather
                // than application beans.
                interceptorDef.setRole(BeanDefinition.ROLE_INFRASTRUCTURE);
                registerExceptionalManager(element, interceptorDef);
                Class sourceClass = ExNamespaceUtils.getAnnotationExceptionalAttributeSourceClass();
                interceptorDef.getPropertyValues().addPropertyValue(ExNamespaceUtils.EXCEPTIONAL_ATTRIBUTE_SOURCE,
                        new RootBeanDefinition(sourceClass));

                RootBeanDefinition advisorDef = new RootBeanDefinition(ExceptionalAttributeSourceAdvisor.class);
                advisorDef.setSource(parserContext.extractSource(element));
                advisorDef.setRole(BeanDefinition.ROLE_INFRASTRUCTURE);
                advisorDef.getPropertyValues().addPropertyValue("exceptionalInterceptor", interceptorDef);

                parserContext.registerBeanComponent(new BeanComponentDefinition(advisorDef, EXCEPTIONAL_ADVISOR_BEAN_NAME));
            }
        }
    }
}
