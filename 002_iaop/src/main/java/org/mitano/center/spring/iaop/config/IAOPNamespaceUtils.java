/*
 * Holds the XML attribute and property names shared by the config parsers. It also loads the
 * annotation attribute source class by name, so that class is only resolved when the element is
 * parsed.
 */
package org.mitano.center.spring.iaop.config;

import org.springframework.core.JdkVersion;
import org.springframework.util.ClassUtils;

class IAOPNamespaceUtils
{
    public static final String INTEGRATIONAOP_MANAGER_ATTRIBUTE = "integrationAOP-manager";

    public static final String INTEGRATIONAUTH_MANAGER_ATTRIBUTE = "integrationAuth-manager";

    public static final String INTEGRATIONAOP_ATTRIBUTE_SOURCE = "integrationAOPAttributeSource";

    private static final String ANNOTATION_INTEGRATIONAOP_ATTRIBUTE_SOURCE_CLASS_NAME = "org.mitano.center.spring.iaop.annotation.AnnotationIntegrationAOPAttributeSource";

    /**
     * Fails fast with IllegalStateException below Java 1.5, where annotations are unavailable. Any
     * loading error is wrapped in the same exception type, together with the class name.
     */
    public static Class getAnnotationIntegrationAOPAttributeSourceClass()
    {
        if (JdkVersion.getMajorJavaVersion() < JdkVersion.JAVA_15)
        {
            throw new IllegalStateException(
                "AnnotationIntegrationAOPAttributeSource is only available on Java 1.5 and higher");
        }
        else
            try
            {
                return ClassUtils.forName(ANNOTATION_INTEGRATIONAOP_ATTRIBUTE_SOURCE_CLASS_NAME);
            }
            catch (Throwable ex)
            {
                throw new IllegalStateException(
                    "Unable to load Java 1.5 dependent class [" + ANNOTATION_INTEGRATIONAOP_ATTRIBUTE_SOURCE_CLASS_NAME + "]",
                    ex);
            }
    }

}
