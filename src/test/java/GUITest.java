/*
 * Exercises the relay-board GUI end to end by starting the real application once and then driving
 * its buttons, lists, dialogs and tray menu. Before each test, shared static GUI state is reset on
 * the event dispatch thread. Helpers cover four jobs: running work on the event thread and
 * returning its result, finding components by text or icon image, polling with a five-second
 * limit, and reading or filling the entry list. The reset has to undo timer runs, the repeat flag,
 * entries and relay buttons, because GUI holds all of these in static fields that every test
 * shares.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Drives GUI as started by its main, with the driver stand-in simulating two boards. */
public class GUITest {

    /**
     * Runs once for the class, since GUI's main builds the single frame, tray icon and timer that
     * every test reuses.
     */
    @BeforeClass
    public static void start() {
        GUI.main(new String[0]);
    }

    @Before
    public void reset() throws Exception {
        // The timer is stopped before counter is zeroed, so playback cannot move counter again
        // after the reset.
        edt(() -> {
            GUI.timer.stop();
            GUI.counter = 0;
            GUI.Repeat.setText("OFF");
            GUI.model2.removeAllElements();
            GUI.list1.setSelectedIndex(0);
            // 0xFF gives the all-ones pattern "11111111" that the toggle test expects to start
            // from.
            GUI.SetButtons(0xFF);
            GUI.ms.setText("");
            GUI.frame.setVisible(true);
        });
    }

    static void edt(Runnable r) throws Exception {
        // invokeAndWait blocks until r has run on the event dispatch thread, so assertions after
        // it see its effects; calling it from the event thread itself throws an Error.
        SwingUtilities.invokeAndWait(r);
    }

    static <T> T get(Callable<T> c) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        // Checked exceptions from c are wrapped because a Runnable cannot throw them;
        // invokeAndWait then reports them as an InvocationTargetException.
        edt(() -> { try { result.set(c.call()); } catch (Exception e) { throw new RuntimeException(e); } });
        return result.get();
    }

    /** The first component of the given type under c, searched depth first, that matches. */
    static <T extends Component> T find(Container c, Class<T> type, Predicate<T> match) {
        for (Component k : c.getComponents()) {
            // The component itself is tested before its children, so a matching container wins
            // over anything inside it.
            if (type.isInstance(k) && match.test(type.cast(k))) return type.cast(k);
            if (k instanceof Container) {
                T found = find((Container) k, type, match);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Buttons with text are found by it; Start, Stop and Pause by their icon's image. */
    static JButton button(String name) {
        // Text is trimmed, so labels padded with spaces still match name.
        JButton b = find(GUI.frame.getContentPane(), JButton.class, k -> name.equals(k.getText().trim()));
        if (b == null) {
            // Toolkit.getImage caches images by URL, so this matches by identity only if the GUI's
            // ImageIcon was built from the same cached image; names here are file names such as
            // control_play.
            Image icon = Toolkit.getDefaultToolkit().getImage(GUI.class.getResource("/Images/" + name + ".png"));
            b = find(GUI.frame.getContentPane(), JButton.class,
                    k -> k.getIcon() instanceof ImageIcon && ((ImageIcon) k.getIcon()).getImage() == icon);
        }
        // Fails with the missing button's name instead of with a NullPointerException later.
        assertNotNull(name, b);
        return b;
    }

    static void click(String name) throws Exception {
        JButton b = button(name);
        // doClick(0) presses without the visible press delay, and listeners run before edt
        // returns.
        edt(() -> b.doClick(0));
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is evaluated on the event thread every 20 ms, and the test fails after
        // about five seconds.
        long end = System.currentTimeMillis() + 5000;
        while (!get(condition)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Clicks a button whose action opens a modal dialog, and waits for that dialog. */
    static JDialog clickIntoDialog(String name) throws Exception {
        JButton b = button(name);
        // invokeLater is used instead of edt because showing a modal dialog blocks until it
        // closes, so invokeAndWait would never return to the test.
        SwingUtilities.invokeLater(b::doClick);
        // Any showing JDialog matches, so tests dispose the dialogs they open.
        return showing(d -> true);
    }

    static JDialog showing(Predicate<JDialog> match) throws Exception {
        AtomicReference<JDialog> dialog = new AtomicReference<>();
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && match.test((JDialog) w)) dialog.set((JDialog) w);
            return dialog.get() != null;
        });
        return dialog.get();
    }

    static List<Object> entries() throws Exception {
        // Snapshots the model on the event thread as a list that can be compared with equals.
        return get(() -> Arrays.asList(GUI.model2.toArray()));
    }

    static void entries(String... lines) throws Exception {
        // Appends straight to the model without the Add button's delay parsing, so lines must
        // already be in the stored Board/bits/delay form.
        edt(() -> { for (String line : lines) GUI.model2.addElement(line); });
    }

    static boolean lit(javax.swing.JPanel led) {
        // A led counts as lit only when its background is exactly Color.green.
        return Color.green.equals(led.getBackground());
    }

    @Test
    public void startShowsWindowAndTrayMenuThatHidesAndShowsIt() throws Exception {
        assertTrue(GUI.frame.isShowing());
        assertTrue(Arrays.asList(SystemTray.getSystemTray().getTrayIcons()).contains(GUI.trayIcon));
        edt(() -> {
            for (MouseListener l : GUI.trayIcon.getMouseListeners())
                l.mouseReleased(new MouseEvent(GUI.frame, MouseEvent.MOUSE_RELEASED, 0, 0, 300, 400, 1, true));
        });
        AtomicReference<Container> menu = new AtomicReference<>();
        // The popup has no name to search by, so it is recognised as any showing window holding an
        // Exit item.
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && findItem(w, "Exit") != null) menu.set(w);
            return menu.get() != null;
        });
        assertNotNull(findItem(menu.get(), "Show"));
        // Hide must only make the frame invisible, so that Show can bring it back.
        edt(findItem(menu.get(), "Hide")::doClick);
        assertFalse(GUI.frame.isVisible());
        edt(findItem(menu.get(), "Show")::doClick);
        assertTrue(GUI.frame.isVisible());
    }

    static JMenuItem findItem(Container c, String text) {
        return find(c, JMenuItem.class, k -> text.equals(k.getText()));
    }

    @Test
    public void refreshListsEachSimulatedBoard() throws Exception {
        edt(GUI.model1::removeAllElements);
        click("Refresh");
        // Two boards are expected, and their labels count from 1.
        assertEquals(Arrays.asList("USB Relay Board 1", "USB Relay Board 2"), get(() -> Arrays.asList(GUI.model1.toArray())));
        assertEquals(0, (int) get(GUI.list1::getSelectedIndex));
    }

    @Test
    public void selectingABoardReadsItsOutputsOntoTheLeds() throws Exception {
        // 0x81 has only bits 7 and 0 set, so after selection reads it back, exactly the outer LEDs
        // led1 and led8 should light.
        GUI.jd[1].write(0x81);
        edt(() -> GUI.list1.setSelectedIndex(1));
        // Compared as a byte because State holds the signed value read back: 0x81 is -127.
        assertEquals((byte) 0x81, GUI.State);
        assertTrue(lit(GUI.led1) && lit(GUI.led8));
        assertFalse(lit(GUI.led2) || lit(GUI.led7));
    }

    @Test
    public void relayButtonTogglesBetweenOnAndOffRows() throws Exception {
        edt(GUI.B1::doClick);
        // A toggled relay button moves to the bottom row, at y coordinate BBottom.
        assertEquals(GUI.BBottom, GUI.B1.getY());
        // B1 is the first character of GetButtons, so one click turns 11111111 into 01111111.
        assertEquals("01111111", get(GUI::GetButtons));
        edt(GUI.B1::doClick);
        assertEquals("11111111", get(GUI::GetButtons));
    }

    @Test
    public void addBuildsEntryRejectsBadDelayAndNeedsABoard() throws Exception {
        edt(() -> {
            GUI.list1.setSelectedIndex(1);
            GUI.SetButtons(0x81);
            GUI.ms.setText("5");
        });
        click("Add");
        // Board index 1 is written as Board2, and the delay field's 5 is stored multiplied by 100,
        // giving 500.
        assertEquals(Arrays.asList("Board2/10000001/500"), entries());
        for (String bad : new String[] {"x", "-1"}) {
            // The background is reset to white first, so red proves that this Add marked the bad
            // input.
            edt(() -> { GUI.ms.setBackground(Color.white); GUI.ms.setText(bad); });
            click("Add");
            assertEquals(Color.red, GUI.ms.getBackground());
            assertEquals(1, entries().size());
        }
        // With no board selected, Add opens a modal dialog titled Error and adds nothing.
        edt(() -> { GUI.ms.setText("5"); GUI.list1.clearSelection(); });
        JDialog error = clickIntoDialog("Add");
        assertEquals("Error", error.getTitle());
        edt(error::dispose);
        assertEquals(1, entries().size());
    }

    @Test
    public void insertGoesBeforeSelectedAndChangeReplacesIt() throws Exception {
        entries("Board1/00000000/100", "Board1/11111111/200");
        edt(() -> { GUI.list2.setSelectedIndex(1); GUI.ms.setText("3"); });
        // The new entry, Board1 with buttons 11111111 and delay 3 stored as 300, goes before
        // selected index 1.
        click("Insert");
        assertEquals(Arrays.asList("Board1/00000000/100", "Board1/11111111/300", "Board1/11111111/200"), entries());
        // Selection stays at index 1, which now holds the inserted entry.
        assertEquals(1, (int) get(GUI.list2::getSelectedIndex));
        edt(() -> GUI.list2.setSelectedIndex(0));
        // Selecting entry 0 loads 00000000 and delay 1 into the editors, so toggling B1 gives
        // 10000000, and Change writes it back with 100.
        edt(GUI.B1::doClick);
        click("Change");
        assertEquals(Arrays.asList("Board1/10000000/100", "Board1/11111111/300", "Board1/11111111/200"), entries());
    }

    @Test
    public void deleteRemovesSelectedAndDeleteAllEmpties() throws Exception {
        entries("Board1/00000001/100", "Board1/00000010/100", "Board1/00000100/100");
        edt(() -> GUI.list2.setSelectedIndex(1));
        click("Delete");
        assertEquals(Arrays.asList("Board1/00000001/100", "Board1/00000100/100"), entries());
        click("Delete All");
        assertTrue(entries().isEmpty());
    }

    @Test
    public void selectingAnEntryLoadsItIntoTheEditors() throws Exception {
        entries("Board2/10100000/700");
        edt(() -> GUI.list2.setSelectedIndex(0));
        // Selection parses the entry back: the bits go to the buttons, 700 shows as "7", and
        // Board2 selects board index 1.
        assertEquals("10100000", get(GUI::GetButtons));
        assertEquals("7", GUI.ms.getText());
        assertEquals(1, (int) get(GUI.list1::getSelectedIndex));
    }

    static void choose(String button, File file) throws Exception {
        clickIntoDialog(button);
        // Runs once the chooser's modal dialog is showing; approveSelection closes it so that the
        // Save or Load action continues with this file.
        edt(() -> { GUI._fileChooser.setSelectedFile(file); GUI._fileChooser.approveSelection(); });
    }

    @Test
    public void saveWritesEntriesAndLoadReadsThemBack() throws Exception {
        File file = File.createTempFile("states", ".txt");
        file.deleteOnExit();
        entries("Board1/10000001/500", "Board2/00000011/0");
        choose("Save", file);
        // The file is written after the dialog closes, so the test waits for content instead of
        // reading at once.
        waitFor(() -> file.length() > 0);
        // Each entry is saved as one line, exactly as it appears in the list.
        assertEquals(Arrays.asList("Board1/10000001/500", "Board2/00000011/0"), Files.readAllLines(file.toPath()));
        edt(GUI.model2::removeAllElements);
        choose("Load", file);
        waitFor(() -> GUI.model2.getSize() == 2);
        assertEquals(Arrays.asList("Board1/10000001/500", "Board2/00000011/0"), entries());

        // A file inside a directory that does not exist cannot be written, and this must bring up
        // a dialog titled Save Error.
        choose("Save", new File(file.getParentFile(), "missing/states.txt"));
        JDialog error = showing(d -> "Save Error".equals(d.getTitle()));
        edt(error::dispose);
    }

    @Test
    public void playbackWritesEachStateAndStopPauseRepeatControlIt() throws Exception {
        // A single run writes each state to its board in order, then stops the timer with counter
        // back at 0.
        entries("Board1/10000001/1000", "Board2/01000000/100");
        click("control_play");
        waitFor(() -> !GUI.timer.isRunning());
        assertEquals((byte) 0x81, GUI.jd[0].read(1)[0]);
        assertEquals((byte) 0x40, GUI.jd[1].read(1)[0]);
        // The GUI ends on the last state: 0x40 is bit 6, which lights led7 only.
        assertTrue(lit(GUI.led7) && !lit(GUI.led1));
        assertEquals("01000000", get(GUI::GetButtons));
        assertEquals(0, GUI.counter);

        click("control_play");
        waitFor(() -> GUI.counter == 1);
        click("control_pause");
        assertEquals(1, GUI.counter);
        // Both boards are cleared, so the resumed run shows which entries it writes: board one
        // stays 0 and board two gets 0x40 again, meaning playback resumes at the paused position.
        GUI.jd[0].write(0);
        GUI.jd[1].write(0);
        click("control_play");
        waitFor(() -> !GUI.timer.isRunning());
        assertEquals(0, GUI.jd[0].read(1)[0]);
        assertEquals((byte) 0x40, GUI.jd[1].read(1)[0]);

        // The repeat button is labelled with its current setting, so clicking OFF turns repeat on.
        click("OFF");
        assertEquals("ON", GUI.Repeat.getText());
        click("control_play");
        waitFor(() -> GUI.counter == 1);
        // With repeat on, counter wraps from 1 back to 0 and on to 1 again, and playback loops
        // instead of stopping.
        waitFor(() -> GUI.counter == 0);
        waitFor(() -> GUI.counter == 1);
        assertTrue(GUI.timer.isRunning());
        click("control_stop");
        assertFalse(GUI.timer.isRunning());
        // Unlike pause, stop both halts the timer and rewinds counter to 0.
        assertEquals(0, GUI.counter);
    }

    @Test
    public void parsersAndLeds() throws Exception {
        // 10000001 read as binary is 129, and board numbers come back zero-based: Board3 gives 2,
        // and the two-digit Board10 gives 9.
        assertEquals(129, GUI.GetRelayState("Board1/10000001/500"));
        assertEquals(6, GUI.GetRelayState("Board1/00000110/0"));
        assertEquals(2, GUI.GetBoardNumber("Board3/00000000/0"));
        assertEquals(9, GUI.GetBoardNumber("Board10/00000000/0"));
        assertEquals(1, GUI.GetRelayState("Board10/00000001/0"));
        assertEquals(500, GUI.GetDelay("Board1/10000001/500"));
        try {
            // An entry with no delay field throws ArrayIndexOutOfBoundsException rather than
            // giving a default.
            GUI.GetDelay("Board1/10000001");
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
        assertTrue(GUI.isValidInt("0") && GUI.isValidInt("12"));
        // Signs, decimals and empty text are rejected, and so is 99999999999, which is above
        // Integer.MAX_VALUE.
        assertFalse(GUI.isValidInt("-1") || GUI.isValidInt("") || GUI.isValidInt("1.5") || GUI.isValidInt("99999999999"));
        // -127 is the signed form of 0x81, so SetLeds must use the low eight bits and light led1
        // and led8 only.
        edt(() -> GUI.SetLeds(-127));
        assertTrue(lit(GUI.led1) && lit(GUI.led8));
        assertFalse(lit(GUI.led2) || lit(GUI.led3) || lit(GUI.led4) || lit(GUI.led5) || lit(GUI.led6) || lit(GUI.led7));
    }
}
