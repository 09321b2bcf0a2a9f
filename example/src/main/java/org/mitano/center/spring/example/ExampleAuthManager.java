package org.mitano.center.spring.example;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.mitano.center.spring.iaop.annotation.IntegrationAuthManager;

/**
 * The example's IntegrationAuthManager: under the "short" auth value, refuses a call with an
 * argument longer than eight characters.
 */
public class ExampleAuthManager implements IntegrationAuthManager
{
    public void auth(Method method, String[] authParam, Object[] args) throws Exception
    {
        if (Arrays.asList(authParam).contains("short"))
        {
            for (Object arg : args)
            {
                if (String.valueOf(arg).length() > 8)
                {
                    throw new SecurityException(method.getName() + " refused for " + arg);
                }
            }
        }
    }
}
