/*
 * Holds the attribute and property names shared with the config parser, and loads the
 * annotation-based attribute source class by name.
 */
package org.mitano.center.spring.ex.config;

import org.springframework.core.JdkVersion;
import org.springframework.util.ClassUtils;

class ExNamespaceUtils
{
    public static final String EXCEPTIONAL_MANAGER_ATTRIBUTE = "exceptional-manager";

    public static final String EXCEPTIONAL_ATTRIBUTE_SOURCE = "exceptionalAttributeSource";

    private static final String ANNOTATION_EXCEPTIONAL_ATTRIBUTE_SOURCE_CLASS_NAME = "org.mitano.center.spring.ex.annotation.AnnotationExceptionalAttributeSource";

    public ExNamespaceUtils()
    {
    }

    /**
     * Throws IllegalStateException below Java 1.5, then loads the class through this class's own
     * class loader. Any load failure, even an Error, is wrapped in an IllegalStateException that
     * carries the class name and the cause.
     */
    public static Class getAnnotationExceptionalAttributeSourceClass()
    {
        if (JdkVersion.getMajorJavaVersion() < JdkVersion.JAVA_15)
        {
            throw new IllegalStateException(
                    "AnnotationTransactionAttributeSource is only available on Java 1.5 and higher");
        }
        try
        {
            return ClassUtils.forName(ANNOTATION_EXCEPTIONAL_ATTRIBUTE_SOURCE_CLASS_NAME, (ExNamespaceUtils.class)
                    .getClassLoader());
        } catch (Throwable ex)
        {
            throw new IllegalStateException("Unable to load Java 1.5 dependent class ["
                    + ANNOTATION_EXCEPTIONAL_ATTRIBUTE_SOURCE_CLASS_NAME + "]", ex);
        }
    }
}
