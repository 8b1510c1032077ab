/*
 * Runs the timer class's main with standard output captured in a buffer. It checks that within
 * five seconds the output begins with ok and that an untitled frame is showing.
 */
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

public class TimerTest {

    @Test
    public void printsOkAfterTenTicks() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            timer.main(new String[0]);
            long end = System.currentTimeMillis() + 5000;
            while (!printed.toString().contains("ok") && System.currentTimeMillis() < end) Thread.sleep(50);
        } finally {
            // Restored even when the run fails, so that later output goes back to the real
            // console.
            System.setOut(out);
        }
        assertTrue(printed.toString().startsWith("ok"));
        assertTrue(Arrays.stream(Frame.getFrames()).anyMatch(f -> f.getTitle().isEmpty() && f.isShowing()));
    }
}
