/*
 * Builds Spring XML contexts in memory that hold the ex:annotation-exceptional element, a manager
 * bean and three Work beans, then calls Work methods on those beans and checks which exception
 * comes back out. load assembles the XML from bean snippets and refreshes a
 * GenericXmlApplicationContext, and thrownBy calls one of the two Work methods and returns what it
 * threw. RecordingManager records the arguments of its last call and always returns one fixed
 * exception, so an identity check against its returned field shows whether the manager was
 * consulted. The beans are fetched through the Work interface, so a proxy that implements it can
 * stand in for the class.
 */
package org.mitano.center.spring.ex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.mitano.center.spring.ex.annotation.DefaultExceptionalManager;
import org.mitano.center.spring.ex.annotation.Exceptional;
import org.mitano.center.spring.ex.annotation.ExceptionalManager;
import org.springframework.aop.support.AopUtils;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.core.io.ByteArrayResource;

/**
 * Loads Spring XML contexts that declare ex:annotation-exceptional, as a user would.
 */
public class ExceptionalTest
{
    /**
     * Each bean offers an annotated and a plain method, so a test can compare an intercepted call
     * with an untouched one on the same bean.
     */
    public interface Work
    {
        Object annotated(Exception failure) throws Exception;

        Object plain(Exception failure) throws Exception;
    }

    /**
     * Rethrows the given exception itself, or returns "done" for null, so a caller can compare
     * what came out with what went in by identity.
     */
    static Object perform(Exception failure) throws Exception
    {
        if (failure != null)
        {
            throw failure;
        }
        return "done";
    }

    /**
     * The test expects this type-level annotation to cover plain(): an IllegalArgumentException
     * there reaches the manager with switchFlag 1.
     */
    @Exceptional(switchFlag = 1)
    public static class TypeWork implements Work
    {
        /**
         * The test expects this method annotation to override the type's: IllegalArgumentException
         * passes unchanged here, and IOException reaches the manager with switchFlag 2.
         */
        @Exceptional(switchFlag = 2, sensitiveException = IOException.class)
        public Object annotated(Exception failure) throws Exception
        {
            return perform(failure);
        }

        public Object plain(Exception failure) throws Exception
        {
            return perform(failure);
        }
    }

    /**
     * Carries no annotation, and the test expects its bean not to be an AOP proxy.
     */
    public static class PlainWork implements Work
    {
        public Object annotated(Exception failure) throws Exception
        {
            return perform(failure);
        }

        public Object plain(Exception failure) throws Exception
        {
            return perform(failure);
        }
    }

    /**
     * Inherits plain() without an annotation and annotates only this override.
     */
    public static class MethodWork extends PlainWork
    {
        /**
         * No sensitiveException is given, yet the tests expect IllegalArgumentException to reach
         * the manager while IOException passes unchanged and IllegalStateException is ignored.
         */
        @Exceptional(switchFlag = 7, ignoreException = IllegalStateException.class)
        public Object annotated(Exception failure) throws Exception
        {
            return perform(failure);
        }
    }

    public static class RecordingManager implements ExceptionalManager
    {
        /**
         * Stays null until the first call; the tests reset it and use assertNull to show the
         * manager was never called.
         */
        List<Object> given;

        /**
         * A single instance per manager bean, so assertSame can tell the replacement apart from
         * the thrown original.
         */
        final Throwable returned = new UnsupportedOperationException("replaced");

        public Throwable processSensitiveException(int switchFlag, Throwable ex, Method m, Class claz)
        {
            // The order is switchFlag, exception, method, class, which the tests compare as a
            // whole list.
            given = Arrays.<Object> asList(switchFlag, ex, m, claz);
            return returned;
        }
    }

    /**
     * managerName lets a test put the manager under a non-default bean id; the manager and all
     * three Work beans are declared every time.
     */
    private static GenericXmlApplicationContext load(String element, String managerName, Class managerClass)
    {
        String xml = "<beans xmlns='http://www.springframework.org/schema/beans'"
                + " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:ex='http://www.mitano.org/schema/ex'"
                + " xsi:schemaLocation='http://www.springframework.org/schema/beans"
                + " http://www.springframework.org/schema/beans/spring-beans.xsd"
                + " http://www.mitano.org/schema/ex http://www.mitano.org/schema/ex/ex.xsd'>" + element
                + bean(managerName, managerClass) + bean("methodWork", MethodWork.class)
                + bean("typeWork", TypeWork.class) + bean("plainWork", PlainWork.class) + "</beans>";
        GenericXmlApplicationContext context = new GenericXmlApplicationContext();
        // Reading the XML from a byte array keeps each test's context self-contained, with no file
        // on the classpath.
        context.load(new ByteArrayResource(xml.getBytes(StandardCharsets.UTF_8)));
        // getBean is only usable after refresh, which also instantiates the beans declared above.
        context.refresh();
        return context;
    }

    private static String bean(String name, Class type)
    {
        // getName gives the binary name of a nested class, e.g. ExceptionalTest$MethodWork, which
        // Spring can load.
        return "<bean id='" + name + "' class='" + type.getName() + "'/>";
    }

    private static Exception thrownBy(Work work, boolean annotated, Exception failure)
    {
        try
        {
            if (annotated)
            {
                work.annotated(failure);
            } else
            {
                work.plain(failure);
            }
        } catch (Exception ex)
        {
            // The caught exception is returned, not inspected, so callers can assertSame it
            // against the one they passed or the manager's.
            return ex;
        }
        // fail throws an AssertionError, so the return below only satisfies the compiler.
        fail("nothing thrown");
        return null;
    }

    /**
     * With no attribute on the element, the manager is looked up under the bean id
     * exceptionalManager.
     */
    @Test
    public void sensitiveExceptionBecomesWhatTheDefaultNamedManagerReturns() throws Exception
    {
        GenericXmlApplicationContext context = load("<ex:annotation-exceptional/>", "exceptionalManager",
                RecordingManager.class);
        RecordingManager manager = context.getBean(RecordingManager.class);
        Exception original = new IllegalArgumentException("sensitive");

        assertSame(manager.returned, thrownBy(context.getBean("methodWork", Work.class), true, original));
        // Taken from Work, not MethodWork: Method.equals compares declaring classes, so the test
        // expects the manager to receive the interface's method, with MethodWork as the class.
        Method method = Work.class.getMethod("annotated", Exception.class);
        assertEquals(Arrays.<Object> asList(7, original, method, MethodWork.class), manager.given);
    }

    /**
     * The exceptional-manager attribute names the bean id, here other, that the manager is found
     * under.
     */
    @Test
    public void managerIsFoundUnderTheNameTheAttributeGives()
    {
        GenericXmlApplicationContext context = load("<ex:annotation-exceptional exceptional-manager='other'/>",
                "other", RecordingManager.class);

        Exception thrown = thrownBy(context.getBean("methodWork", Work.class), true, new IllegalArgumentException());
        assertSame(context.getBean(RecordingManager.class).returned, thrown);
    }

    @Test
    public void ignoredAndUnlistedExceptionsAndResultsPassUnchanged() throws Exception
    {
        GenericXmlApplicationContext context = load("<ex:annotation-exceptional/>", "exceptionalManager",
                RecordingManager.class);
        RecordingManager manager = context.getBean(RecordingManager.class);
        Work work = context.getBean("methodWork", Work.class);

        Exception ignored = new IllegalStateException("ignored though sensitive");
        assertSame(ignored, thrownBy(work, true, ignored));
        Exception unlisted = new IOException("not sensitive");
        assertSame(unlisted, thrownBy(work, true, unlisted));
        // A call that throws nothing returns its result unchanged.
        assertEquals("done", work.annotated(null));
        // None of the three calls above reached the manager.
        assertNull(manager.given);

        // Ignoring matches the exact class only, so a subclass stays sensitive.
        assertSame(manager.returned, thrownBy(work, true, new IllegalStateException() {}));
    }

    @Test
    public void typeAnnotationCoversItsMethodsAndMethodAnnotationWins()
    {
        GenericXmlApplicationContext context = load("<ex:annotation-exceptional/>", "exceptionalManager",
                RecordingManager.class);
        RecordingManager manager = context.getBean(RecordingManager.class);
        Work typeWork = context.getBean("typeWork", Work.class);

        // plain() on TypeWork has no annotation of its own, so the type's flag 1 applies.
        assertSame(manager.returned, thrownBy(typeWork, false, new IllegalArgumentException()));
        assertEquals(1, manager.given.get(0));
        Exception notSensitiveHere = new IllegalArgumentException();
        assertSame(notSensitiveHere, thrownBy(typeWork, true, notSensitiveHere));
        assertSame(manager.returned, thrownBy(typeWork, true, new IOException()));
        assertEquals(2, manager.given.get(0));

        // Cleared so the assertNull below covers only the following calls.
        manager.given = null;
        Exception untouched = new IllegalArgumentException();
        // MethodWork's bean is proxied for annotated(), yet its unannotated plain() lets the
        // exception through.
        assertSame(untouched, thrownBy(context.getBean("methodWork", Work.class), false, untouched));
        Work plainWork = context.getBean("plainWork", Work.class);
        assertFalse(AopUtils.isAopProxy(plainWork));
        assertSame(untouched, thrownBy(plainWork, true, untouched));
        assertNull(manager.given);
    }

    /**
     * DefaultExceptionalManager is expected to hand back the exception it got, so the caller sees
     * the original.
     */
    @Test
    public void defaultExceptionalManagerRethrowsTheOriginal()
    {
        GenericXmlApplicationContext context = load("<ex:annotation-exceptional/>", "exceptionalManager",
                DefaultExceptionalManager.class);

        Exception original = new IllegalArgumentException();
        assertSame(original, thrownBy(context.getBean("methodWork", Work.class), true, original));
    }
}
