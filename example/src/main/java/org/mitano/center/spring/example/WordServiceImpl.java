package org.mitano.center.spring.example;

import java.util.HashMap;
import java.util.Map;

import org.mitano.center.spring.ex.annotation.Exceptional;
import org.mitano.center.spring.iaop.annotation.IntegrationAOP;

public class WordServiceImpl implements WordService
{
    private final Map<String, Integer> counts = new HashMap<String, Integer>();

    /**
     * A word without letters throws IllegalArgumentException, which is sensitive by default.
     */
    @Exceptional
    public String shout(String word)
    {
        checkLetters(word);
        return word.toUpperCase() + "!";
    }

    /**
     * Counts how often each word was given. The lock keeps concurrent calls off the map at once.
     */
    @IntegrationAOP(auth = "short", lock = "counts", customize = true)
    public int count(String word)
    {
        checkLetters(word);
        Integer seen = counts.get(word);
        int now = seen == null ? 1 : seen + 1;
        counts.put(word, now);
        return now;
    }

    private static void checkLetters(String word)
    {
        if (!word.matches(".*\\p{L}.*"))
        {
            throw new IllegalArgumentException("no letters in " + word);
        }
    }
}
