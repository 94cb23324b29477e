/*
 * Captures System.out around XOScript's state callback and checks for one line, "XO State: "
 * followed by the engine's toString; finally restores the stream even if the call throws.
 */
package ralbedor;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import unnamed.Callback;
import unnamed.ConnectionProperties;

public class XOScriptTest {

    /** Each state the engine reports is printed with the engine's own description. */
    @Test
    public void printsEachReportedState() {
        Callback engine = new Callback(new ConnectionProperties(), null, 0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            new XOScript().onServerStateChanged(engine);
        } finally {
            System.setOut(old);
        }
        assertEquals("XO State: " + engine, out.toString().trim());
    }
}
