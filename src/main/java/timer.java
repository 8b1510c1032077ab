/*
 * Opens an empty Swing window and starts a repeating Swing timer whose listener counts ticks in a
 * shared static counter, printing a message on every tenth tick.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.Timer;

public class timer {


	public static int counter=0;

	public static void main(String[] args) {

		JFrame frame = new JFrame();

		frame.setVisible(true);

		ActionListener taskPerformer = new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				counter++;
				// At 100 ms per tick, ten ticks make the message appear about once a second;
				// resetting to zero restarts the count.
				if (counter == 10) {
					counter = 0;
					System.out.println("ok");
				}
			}

		};

		// The visible frame keeps the program running after main returns.
		Timer timer = new Timer(100, taskPerformer);

		timer.start();

	}

}
