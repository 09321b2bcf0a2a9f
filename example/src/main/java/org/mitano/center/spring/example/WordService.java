package org.mitano.center.spring.example;

/**
 * The example's service, used through this interface so that Spring hands out a JDK proxy.
 */
public interface WordService
{
    String shout(String word);

    int count(String word);
}
