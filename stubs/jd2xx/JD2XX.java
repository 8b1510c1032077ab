/*
 * Stand-in for the FTDI D2XX driver for Java (jd2xx.JD2XX). It simulates USB relay boards and has
 * only the members GUI calls. The number of boards present is the system property jd2xx.boards,
 * else the environment variable JD2XX_BOARDS, else 1. Each board keeps its eight relay outputs
 * (one byte) and its bit mode across close and open. Replace this file by the real jd2xx library
 * on a machine with boards.
 */
package jd2xx;

import java.io.IOException;

public class JD2XX {

    static final int[] outputs = new int[10];
    static final int[] bitModes = new int[10];

    int board = -1;                                         // open board index, -1 when closed

    static int boardsPresent() {
        String count = System.getProperty("jd2xx.boards", System.getenv("JD2XX_BOARDS"));
        return count == null ? 1 : Integer.parseInt(count.trim());
    }

    int openBoard() throws IOException {
        if (board < 0) throw new IOException("device not opened");
        return board;
    }

    public void open(int index) throws IOException {
        if (index < 0 || index >= Math.min(boardsPresent(), outputs.length))
            throw new IOException("device not found: " + index);
        board = index;
    }

    public void close() throws IOException {
        openBoard();
        board = -1;
    }

    public int getBitMode() throws IOException {
        return bitModes[openBoard()];
    }

    public void setBitMode(int mask, int mode) throws IOException {
        bitModes[openBoard()] = mode;
    }

    public void resetDevice() throws IOException {
        openBoard();
    }

    public void write(int b) throws IOException {
        outputs[openBoard()] = b & 0xFF;
        String bits = Integer.toBinaryString(0x100 | outputs[board]).substring(1);
        System.out.println("USB Relay Board " + (board + 1) + ": outputs " + bits + " (bit 7 first)");
    }

    public byte[] read(int n) throws IOException {
        byte[] data = new byte[n];
        java.util.Arrays.fill(data, (byte) outputs[openBoard()]);
        return data;
    }
}
