package org.mitano.center.spring.example;

import java.util.concurrent.Callable;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Loads example-context.xml, then shouts and counts each word given on the command line, printing
 * what each call returned or threw.
 */
public class Main
{
    public static void main(String[] args)
    {
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("example-context.xml");
        final WordService service = context.getBean(WordService.class);
        for (final String word : args)
        {
            show("shout(\"" + word + "\")", () -> service.shout(word));
            show("count(\"" + word + "\")", () -> service.count(word));
        }
        context.close();
    }

    private static void show(String call, Callable<Object> body)
    {
        try
        {
            Object result = body.call();
            System.out.println(call + " returned " + result);
        }
        catch (Exception ex)
        {
            System.out.println(call + " threw " + ex);
        }
    }
}
