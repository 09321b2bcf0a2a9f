/*
 * Builds Spring XML contexts that hold iaop:annotation-integrationAOP, a Manager, an Auth and one
 * Target bean, then calls Target through the Work interface to check exception replacement,
 * authorization, hook order, locking and the lines written to the iaop logger. The static lists
 * events and logged collect what the target, the hooks and the logger produced; reset clears them
 * before each test, so assertions see only the current test. load writes the XML, with the manager
 * and auth bean ids as parameters so that the element's naming attributes can be tested. thrownBy
 * and count turn a failing call and the log into values the assertions compare.
 */
package org.mitano.center.spring.iaop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.aopalliance.intercept.MethodInvocation;
import org.junit.Before;
import org.junit.Test;
import org.mitano.center.spring.iaop.annotation.IntegrationAOP;
import org.mitano.center.spring.iaop.annotation.IntegrationAOPManager;
import org.mitano.center.spring.iaop.annotation.IntegrationAuthManager;
import org.mitano.center.spring.iaop.interceptor.IntegrationAOPInterceptor;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.core.io.ByteArrayResource;

/**
 * Loads Spring XML contexts that declare iaop:annotation-integrationAOP, as a user would. The pom
 * sets iaop.performance to 500 ms for these tests.
 */
public class IntegrationAOPTest
{
    /**
     * Ordered markers from Manager's hooks ("enter", "leave <result>"), Auth ("auth") and perform
     * ("target"); synchronized because the lock test appends from pool threads.
     */
    static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    /**
     * One entry per record on the iaop logger, level first, e.g. "INFO Enter ...", which count
     * matches by prefix.
     */
    static final List<String> logged = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Number of threads inside locked at this moment; each locked call raises it and lowers it
     * again before returning.
     */
    static final AtomicInteger active = new AtomicInteger();

    /**
     * Highest value active reached, so 1 after the lock test means no two locked calls overlapped.
     */
    static final AtomicInteger mostActive = new AtomicInteger();

    // Held here so that the logger, and the handler on it, outlive the test.
    static final Logger IAOP_LOG = Logger.getLogger("iaop");

    static
    {
        // Keeps records off the parent's handlers, so they only reach the list below.
        IAOP_LOG.setUseParentHandlers(false);
        IAOP_LOG.addHandler(new Handler()
        {
            public void publish(LogRecord record)
            {
                // getMessage gives the raw message text, without parameter formatting.
                logged.add(record.getLevel() + " " + record.getMessage());
            }

            public void flush()
            {
            }

            public void close()
            {
            }
        });
    }

    public interface Work
    {
        Object filtered(Object input) throws Exception;

        Object guarded(Object input) throws Exception;

        Object locked(Object input) throws Exception;

        Object unlocked(Object input) throws Exception;

        Object quiet(Object input) throws Exception;

        Object slow(Object input) throws Exception;
    }

    /**
     * Appends "target" before throwing or returning, so events shows that the target ran even when
     * it failed; an Exception input is thrown as is, and anything else gives "done " + input, e.g.
     * "x" gives "done x".
     */
    static Object perform(Object input) throws Exception
    {
        events.add("target");
        if (input instanceof Exception)
        {
            throw (Exception) input;
        }
        return "done " + input;
    }

    public static class Target implements Work
    {
        /**
         * The test expects IllegalArgumentException to be replaced with switchFlag 3, while an
         * exact IllegalStateException and an IOException pass unchanged.
         */
        @IntegrationAOP(switchFlag = 3, ignoreException = IllegalStateException.class)
        public Object filtered(Object input) throws Exception
        {
            return perform(input);
        }

        /**
         * The auth values reach Auth as an array; with customize set, the test expects Manager's
         * enter and leave hooks around the call.
         */
        @IntegrationAOP(auth = { "read", "write" }, customize = true)
        public Object guarded(Object input) throws Exception
        {
            return perform(input);
        }

        @IntegrationAOP(lock = "shared")
        public Object locked(Object input) throws Exception
        {
            int now = active.incrementAndGet();
            mostActive.set(Math.max(mostActive.get(), now));
            // The 50 ms pause makes overlapping calls likely, so a missing lock would push
            // mostActive above 1.
            Thread.sleep(50);
            active.decrementAndGet();
            return perform(input);
        }

        /**
         * Manager has no lock object for this id, and the test expects the call to run anyway.
         */
        @IntegrationAOP(lock = "missing")
        public Object unlocked(Object input) throws Exception
        {
            return perform(input);
        }

        /**
         * Both flags off: the test expects this call to write no log line at all.
         */
        @IntegrationAOP(log = false, performance = false)
        public Object quiet(Object input) throws Exception
        {
            return perform(input);
        }

        /**
         * log is off but performance stays on, and the 500 ms pause meets the threshold the pom
         * sets.
         */
        @IntegrationAOP(log = false)
        public Object slow(Object input) throws Exception
        {
            Thread.sleep(500);
            return perform(input);
        }
    }

    public static class Manager implements IntegrationAOPManager
    {
        final Throwable returned = new UnsupportedOperationException("replaced");

        /**
         * The one object handed out for "shared", so every locked call synchronizes on the same
         * monitor.
         */
        final Object sharedLock = new Object();

        List<Object> given;

        /**
         * Makes both hooks throw after recording their marker; the test expects the failures to be
         * logged at SEVERE while the call still returns.
         */
        boolean failHooks;

        public Throwable processSensitiveException(int switchFlag, Throwable ex, Method method, Class targetClass)
        {
            given = Arrays.<Object> asList(switchFlag, ex, method, targetClass);
            return returned;
        }

        public void enterMethod(int switchFlag, MethodInvocation invocation, Method method, Class targetClass)
        {
            // The marker is added before any throw, so the order can be checked even when the hook
            // fails.
            events.add("enter");
            if (failHooks)
            {
                throw new IllegalStateException("enter hook");
            }
        }

        public void leaveMethod(int switchFlag, MethodInvocation invocation, Object result, Method method,
            Class targetClass)
        {
            events.add("leave " + result);
            if (failHooks)
            {
                throw new IllegalStateException("leave hook");
            }
        }

        public Object getLockObject(String id)
        {
            // Any id other than "shared" gets null.
            return "shared".equals(id) ? sharedLock : null;
        }
    }

    public static class Auth implements IntegrationAuthManager
    {
        List<Object> given;

        public void auth(Method method, String[] authParam, Object[] args) throws Exception
        {
            events.add("auth");
            // Arrays are wrapped as lists so that assertEquals compares their contents.
            given = Arrays.<Object> asList(method, Arrays.asList(authParam), Arrays.asList(args));
            // A first argument of "refuse" makes this throw; the test expects Manager's
            // replacement to come out and the target not to run.
            if ("refuse".equals(args[0]))
            {
                throw new SecurityException("refused");
            }
        }
    }

    /**
     * Lets thrownBy take method references such as work::filtered.
     */
    interface Call
    {
        Object call(Object input) throws Exception;
    }

    @Before
    public void reset()
    {
        events.clear();
        logged.clear();
        mostActive.set(0);
    }

    /**
     * managerName and authName become bean ids, so a test can match them to names given in the
     * element's attributes.
     */
    private static GenericXmlApplicationContext load(String element, String managerName, String authName)
    {
        String xml = "<beans xmlns='http://www.springframework.org/schema/beans'"
            + " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:iaop='http://www.mitano.org/schema/iaop'"
            + " xsi:schemaLocation='http://www.springframework.org/schema/beans"
            + " http://www.springframework.org/schema/beans/spring-beans.xsd"
            + " http://www.mitano.org/schema/iaop http://www.mitano.org/schema/iaop/iaop.xsd'>" + element
            + "<bean id='" + managerName + "' class='" + Manager.class.getName() + "'/>"
            + "<bean id='" + authName + "' class='" + Auth.class.getName() + "'/>"
            + "<bean id='work' class='" + Target.class.getName() + "'/></beans>";
        GenericXmlApplicationContext context = new GenericXmlApplicationContext();
        context.load(new ByteArrayResource(xml.getBytes(StandardCharsets.UTF_8)));
        context.refresh();
        return context;
    }

    /**
     * The bare element with the ids integrationAOPManager and integrationAuthManager.
     */
    private static GenericXmlApplicationContext load()
    {
        return load("<iaop:annotation-integrationAOP/>", "integrationAOPManager", "integrationAuthManager");
    }

    private static Exception thrownBy(Call call, Object input)
    {
        try
        {
            call.call(input);
        }
        catch (Exception ex)
        {
            return ex;
        }
        // fail throws an AssertionError, so the return below is never reached.
        fail("nothing thrown");
        return null;
    }

    /**
     * Counts logged lines by prefix, e.g. "INFO Cost" matches only INFO records whose message
     * starts with Cost.
     */
    private static int count(String prefix)
    {
        int found = 0;
        for (String line : logged)
        {
            if (line.startsWith(prefix))
            {
                found++ ;
            }
        }
        return found;
    }

    @Test
    public void sensitiveExceptionsBecomeWhatTheManagerReturnsOthersPassUnchanged() throws Exception
    {
        GenericXmlApplicationContext context = load();
        Manager manager = context.getBean(Manager.class);
        Work work = context.getBean(Work.class);

        Exception original = new IllegalArgumentException("sensitive");
        assertSame(manager.returned, thrownBy(work::filtered, original));
        Method method = Work.class.getMethod("filtered", Object.class);
        // The method is Work's, not Target's, and Target is the class given with it.
        assertEquals(Arrays.<Object> asList(3, original, method, Target.class), manager.given);

        manager.given = null;
        Exception ignored = new IllegalStateException("ignored though sensitive");
        assertSame(ignored, thrownBy(work::filtered, ignored));
        Exception unlisted = new IOException("not sensitive");
        assertSame(unlisted, thrownBy(work::filtered, unlisted));
        assertNull(manager.given);
        // Ignoring matches the exact class only, so a subclass stays sensitive.
        assertSame(manager.returned, thrownBy(work::filtered, new IllegalStateException() {}));
    }

    @Test
    public void authManagerNamedByAttributeGuardsTheTarget() throws Exception
    {
        GenericXmlApplicationContext context = load(
            "<iaop:annotation-integrationAOP integrationAOP-manager='aop' integrationAuth-manager='auth'/>", "aop",
            "auth");
        Auth auth = context.getBean(Auth.class);
        Work work = context.getBean(Work.class);

        assertEquals("done x", work.guarded("x"));
        Method method = Work.class.getMethod("guarded", Object.class);
        // Auth receives the method, the annotation's auth values and the call's arguments, in that
        // order.
        assertEquals(Arrays.<Object> asList(method, Arrays.asList("read", "write"), Arrays.asList("x")), auth.given);

        events.clear();
        assertSame(context.getBean(Manager.class).returned, thrownBy(work::guarded, "refuse"));
        // A refused call never reaches the target.
        assertFalse(events.contains("target"));

        auth.given = null;
        work.filtered("x");
        // filtered declares no auth values, and Auth is not called for it.
        assertNull(auth.given);
    }

    @Test
    public void callsNamingTheSameLockRunOneAtATime() throws Exception
    {
        final Work work = load().getBean(Work.class);
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<Object>> results = new ArrayList<Future<Object>>();
        for (int i = 0; i < 4; i++ )
        {
            // Four threads enter locked at about the same time.
            results.add(pool.submit(() -> work.locked("x")));
        }
        for (Future<Object> result : results)
        {
            assertEquals("done x", result.get());
        }
        // Every future has already been read with get, so all tasks are finished before the pool
        // shuts down.
        pool.shutdown();
        assertEquals(1, mostActive.get());

        // No lock object for this name: the call runs unsynchronized.
        assertEquals("done y", work.unlocked("y"));
    }

    @Test
    public void customizeHooksSurroundTheTargetAndTheirFailuresAreOnlyLogged() throws Exception
    {
        GenericXmlApplicationContext context = load();
        Manager manager = context.getBean(Manager.class);
        Work work = context.getBean(Work.class);

        assertEquals("done x", work.guarded("x"));
        assertEquals(Arrays.asList("enter", "auth", "target", "leave done x"), events);

        events.clear();
        thrownBy(work::guarded, new IllegalArgumentException());
        // When the target throws, leave still runs, with a null result.
        assertEquals(Arrays.asList("enter", "auth", "target", "leave null"), events);

        events.clear();
        manager.failHooks = true;
        assertEquals("done y", work.guarded("y"));
        assertEquals(Arrays.asList("enter", "auth", "target", "leave done y"), events);
        // One SEVERE line per failing hook: the enter hook and the leave hook.
        assertEquals(2, count("SEVERE"));
    }

    @Test
    public void logAndPerformanceFlagsDecideTheIaopLogLines() throws Exception
    {
        Work work = load().getBean(Work.class);

        work.filtered("x");
        // With default flags, filtered writes one Enter, one Leave and one Cost line at INFO, and
        // no warning.
        assertEquals(1, count("INFO Enter"));
        assertEquals(1, count("INFO Leave"));
        assertEquals(1, count("INFO Cost"));
        assertEquals(0, count("WARNING"));

        logged.clear();
        work.quiet("x");
        assertTrue(logged.isEmpty());

        // Cost lines follow the performance flag alone; the slow call reaches the 500 ms threshold.
        work.slow("x");
        assertEquals(0, count("INFO Enter"));
        assertEquals(1, count("INFO Cost"));
        // The warning line appears when a call's cost reaches the threshold.
        assertEquals(1, count("WARNING Cost too mush"));
    }

    /**
     * Public, static and without parameters, so carryPlan can call it by reflection; the throw
     * shows that carryPlan does not pass the failure on.
     */
    public static void plan()
    {
        events.add("plan");
        throw new IllegalStateException("swallowed by carryPlan");
    }

    @Test
    public void staticHelpersResolveClassesAndRunPlansQuietly() throws Exception
    {
        // An empty name is expected to give the interceptor's own class, and an unknown name null
        // rather than an exception.
        assertSame(IntegrationAOPInterceptor.class, IntegrationAOPInterceptor.getClass(""));
        assertSame(String.class, IntegrationAOPInterceptor.getClass("java.lang.String"));
        assertNull(IntegrationAOPInterceptor.getClass("no.such.Type"));

        IntegrationAOPInterceptor.carryPlan(IntegrationAOPTest.class.getMethod("plan"));
        // The plan ran and its exception did not reach the test.
        assertEquals(Arrays.asList("plan"), events);
    }
}
