/*
 * Default parser that reads the IntegrationAOP annotation present on one method or class and
 * copies all eight of its values into a fresh attribute object.
 */
package org.mitano.center.spring.iaop.annotation;

import java.io.Serializable;
import java.lang.reflect.AnnotatedElement;

import org.mitano.center.spring.iaop.interceptor.DefaultIntegrationAOPAttribute;

public class SpringIntegrationAOPAnnotationParser implements IntegrationAOPAnnotationParser, Serializable
{
    public SpringIntegrationAOPAnnotationParser() {}

    @Override
    public DefaultIntegrationAOPAttribute parseIntegrationAOPAnnotation(AnnotatedElement ae)
    {
        IntegrationAOP ann = ae.getAnnotation(IntegrationAOP.class);
        if (ann != null)
        {
            DefaultIntegrationAOPAttribute defaults = new DefaultIntegrationAOPAttribute();
            defaults.setSensitiveException(ann.sensitiveException());
            defaults.setSwitchFlag(ann.switchFlag());
            defaults.setIgnoreException(ann.ignoreException());
            defaults.setLog(ann.log());
            defaults.setPerformance(ann.performance());
            defaults.setCustomize(ann.customize());
            defaults.setAuth(ann.auth());
            defaults.setLock(ann.lock());
            
            return defaults;
        }
        // Null lets the attribute source fall back to the declaring class and then to the
        // originally given method.
        return null;
    }

}
