/*
 * Handles the annotation-integrationAOP XML element by making sure an auto-proxy creator exists.
 * Once per bean registry, it also registers an advisor whose inner interceptor gets the annotation
 * attribute source and references to the AOP and auth manager beans. The advisor's pointcut
 * consults that source, so only methods or classes carrying the annotation are proxied. Elements
 * after the first only reach the auto-proxy registration, and their manager attributes are not
 * applied.
 */
package org.mitano.center.spring.iaop.config;

import org.mitano.center.spring.iaop.interceptor.IntegrationAOPAttributeSourceAdvisor;
import org.mitano.center.spring.iaop.interceptor.IntegrationAOPInterceptor;
import org.springframework.aop.config.AopNamespaceUtils;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.parsing.BeanComponentDefinition;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.beans.factory.xml.BeanDefinitionParser;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

class AnnotationIntegrationAOPBeanDefinitionParser implements BeanDefinitionParser
{
    /**
     * These are the bean names used when the element omits the integrationAOP-manager or
     * integrationAuth-manager attribute.
     */
    public static final String DEFAULT_INTEGRATIONAOP_MANAGER_BEAN_NAME = "integrationAOPManager";

    public static final String DEFAULT_INTEGRATIONAUTH_MANAGER_BEAN_NAME = "integrationAuthManager";

    /**
     * Fixed name of the advisor bean; its presence in the registry marks the configuration as
     * already done.
     */
    public static final String INTEGRATIONAOP_ADVISOR_BEAN_NAME = "org.mitano.center.spring.iaop.config.internalIntegrationAOPAdvisor";

    public BeanDefinition parse(Element element, ParserContext parserContext)
    {
        AopAutoProxyConfigurer.configureAutoProxyCreator(element, parserContext);
        // Everything is registered as a side effect, so no single definition is returned.
        return null;
    }

    /**
     * Each RuntimeBeanReference is resolved by name when the interceptor is created. For example,
     * with no attribute, the interceptor's integrationAOPManager property points to a bean named
     * integrationAOPManager, and its integrationAuthManager property to a bean named
     * integrationAuthManager.
     */
    private static void registerManagers(Element element, BeanDefinition def)
    {
        String integrationAOPManagerName = element.hasAttribute(IAOPNamespaceUtils.INTEGRATIONAOP_MANAGER_ATTRIBUTE)
            ? element.getAttribute(IAOPNamespaceUtils.INTEGRATIONAOP_MANAGER_ATTRIBUTE) : DEFAULT_INTEGRATIONAOP_MANAGER_BEAN_NAME;
        def.getPropertyValues().addPropertyValue("integrationAOPManager",
            new RuntimeBeanReference(integrationAOPManagerName));

        String integrationAuthManagerName = element.hasAttribute(IAOPNamespaceUtils.INTEGRATIONAUTH_MANAGER_ATTRIBUTE)
            ? element.getAttribute(IAOPNamespaceUtils.INTEGRATIONAUTH_MANAGER_ATTRIBUTE) : DEFAULT_INTEGRATIONAUTH_MANAGER_BEAN_NAME;
        def.getPropertyValues().addPropertyValue("integrationAuthManager",
            new RuntimeBeanReference(integrationAuthManagerName));
    }

    private static class AopAutoProxyConfigurer
    {
        public static void configureAutoProxyCreator(Element element, ParserContext parserContext)
        {
            AopNamespaceUtils.registerAutoProxyCreatorIfNecessary(parserContext, element);

            if (!parserContext.getRegistry().containsBeanDefinition(
                AnnotationIntegrationAOPBeanDefinitionParser.INTEGRATIONAOP_ADVISOR_BEAN_NAME))
            {
                RootBeanDefinition interceptorDef = new RootBeanDefinition(IntegrationAOPInterceptor.class);
                interceptorDef.setSource(parserContext.extractSource(element));
                // The infrastructure role marks these beans as framework internals.
                interceptorDef.setRole(BeanDefinition.ROLE_INFRASTRUCTURE);
                AnnotationIntegrationAOPBeanDefinitionParser.registerManagers(element, interceptorDef);
                Class sourceClass = IAOPNamespaceUtils.getAnnotationIntegrationAOPAttributeSourceClass();
                // The attribute source is an inner bean definition, private to this interceptor
                // and not registered under a name of its own.
                interceptorDef.getPropertyValues().addPropertyValue(IAOPNamespaceUtils.INTEGRATIONAOP_ATTRIBUTE_SOURCE,
                    new RootBeanDefinition(sourceClass));

                RootBeanDefinition advisorDef = new RootBeanDefinition(IntegrationAOPAttributeSourceAdvisor.class);
                advisorDef.setSource(parserContext.extractSource(element));
                advisorDef.setRole(BeanDefinition.ROLE_INFRASTRUCTURE);
                advisorDef.getPropertyValues().addPropertyValue("integrationAOPInterceptor", interceptorDef);

                parserContext.registerBeanComponent(new BeanComponentDefinition(advisorDef,
                    AnnotationIntegrationAOPBeanDefinitionParser.INTEGRATIONAOP_ADVISOR_BEAN_NAME));
            }
        }
    }
}
