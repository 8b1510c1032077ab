/*
 * Builds a Swing window that edits and plays back a list of timed output states for up to ten USB
 * relay boards driven through the JD2XX library. Each state is a text entry
 * "BoardN/bbbbbbbb/delay" assembled from the selected board, the eight relay toggle buttons and
 * the delay field, and parsed back by GetBoardNumber, GetRelayState and GetDelay. A Swing Timer
 * steps through the entries using the shared index counter. For each entry it writes the state
 * byte to its board, mirrors it on the eight LED panels and buttons, then waits that entry's
 * delay. All state lives in static fields shared by main's listeners, the tray menu and the
 * helpers, and main fills the jd array before Refresh or OpenPort run; entries can be saved to and
 * loaded from a text file, one per line.
 */
import java.awt.AWTException;
import java.awt.Color;
import java.awt.Image;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jd2xx.JD2XX;

public class GUI {
    /**
     * list1/model1 list the detected boards as "USB Relay Board n"; list2/model2 hold the state
     * entries the timer plays, each a String in Board/bits/delay form.
     */
    static JList list1; static DefaultListModel model1;
    static JList list2; static DefaultListModel model2;

    public static Object[] devs;                            // array of USB boards connected

    /**
     * One driver object per device index 0 to 9. main fills every slot before Refresh, because
     * OpenPort calls a method on the existing slot before any check. OpenPort may also replace a
     * slot with a newly opened instance.
     */
    static JD2XX[] jd = new JD2XX[10];
    static JD2XX test = new JD2XX();

    public static int BoardsCount=0;                        // number of boards connected
    /**
     * Set from list1's selected index, which is then used directly as the device index for
     * OpenPort and jd.
     */
    public static int CurrentBoard=0;                       // current selected board (0-9)
    static final JFrame frame = new JFrame("Relayworks JExtraPack - Timer");               // main frame
    static int X=400; static int Y=200;                      // main frame position
    static int Width=600; static int Heigh=400;             // main frame dimensions

    static JLabel clock = new JLabel();	    // time display label

    static JFileChooser _fileChooser = new JFileChooser(); // open and save dialog
    static String FileName;                                 // name of the listbox2 items file (states)

    static int buttonsX=16; static int buttonsY=20;         // position of buttons in the main panel
    static int buttonStepX=210; static int ButtonStepY=60;  // dimensions of the buttons in the main panel
    static int ButtonWidth=150; static int ButtonHeigh=35;  // button width and heigh in the main panel
    static int ListX=420; static int ListY=40;              // left top corner position of the JList boards
    static int ListWidth=150; static int ListHeigh=280;     // board list dimensions
    static int LedX=48; static int LedY=352;                // position of fist led (out state)
    static int LedW=48; static int LedH=14;                 // leds dimensions
    static JPanel led1 = new JPanel();                      // led 1
    static JPanel led2 = new JPanel();                      // led 2
    static JPanel led3 = new JPanel();                      // led 3
    static JPanel led4 = new JPanel();                      // led 4
    static JPanel led5 = new JPanel();                      // led 5
    static JPanel led6 = new JPanel();                      // led 6
    static JPanel led7 = new JPanel();                      // led 7
    static JPanel led8 = new JPanel();                      // led 8
    static Color ColorOn = Color.green;                     // active led color
    /**
     * A null background makes a led panel inherit its parent's background, so an off led shows in
     * the frame's normal colour.
     */
    static Color ColorOff = null;                           // inactive led color
    /**
     * Holds the byte last read from a board by list1's listener; the playback timer uses its own
     * local State instead. Bytes at or above 0x80 arrive negative, which SetLeds still handles
     * because it tests only the low eight bits.
     */
    public static int State;                                // current outhut state
    static int StateX=270; static int StateY=20;            // left top corner position of list selected item
    static int StepState=20;                                // state description step (reserve)
    static int StateWidth=100;
    static int StateHeigh=20;
    public static String PicName="clock.png"; //pic name

    /**
     * Loaded once at class initialisation from the classpath resource, before main runs; main
     * loads the same resource again for the frame icon.
     */
    static Image image = Toolkit.getDefaultToolkit().getImage(GUI.class.getResource("/Images/Logo.png")); //icon for tray
    static TrayIcon trayIcon =new TrayIcon(image, "Relayworks JExtraPack - Timer\n" + "ver 1.0");

    /**
     * A relay button counts as on when its y equals BTop (20) and off at BBottom (45). GetButtons
     * reads the state back from these positions, so the y coordinate is the only record of a
     * button's state.
     */
    static int BLeft=30; static int BTop=20; static int BBottom=45;	// relay state buttons position on panel 1
    static int BStep=5;	static int BWidth=40; static int BHeigh=25;
    static final JButton B1 = new JButton();
    static final JButton B2 = new JButton();
    static final JButton B3 = new JButton();
    static final JButton B4 = new JButton();
    static final JButton B5 = new JButton();
    static final JButton B6 = new JButton();
    static final JButton B7 = new JButton();
    static final JButton B8 = new JButton();
    static JLabel ON=new JLabel("On");      // text label for On (led state)
    static JLabel OFF=new JLabel("Off");    // text label for Off (led state)
    static JLabel R1=new JLabel("Relay1");  // text Label for Relay1 (led state)
    static JLabel R2=new JLabel("Relay2");  // text Label for Relay2 (led state)
    static JLabel R3=new JLabel("Relay3");  // text Label for Relay3 (led state)
    static JLabel R4=new JLabel("Relay4");  // text Label for Relay4 (led state)
    static JLabel R5=new JLabel("Relay5");  // text Label for Relay5 (led state)
    static JLabel R6=new JLabel("Relay6");  // text Label for Relay6 (led state)
    static JLabel R7=new JLabel("Relay7");  // text Label for Relay7 (led state)
    static JLabel R8=new JLabel("Relay8");  // text Label for Relay8 (led state)
    /**
     * Index of the next model2 entry the timer will apply. Stop resets it to 0, Pause keeps it so
     * Start resumes there, and the timer wraps it to 0 after the last entry.
     */
    public static int counter=0;        // counter for listBox2 items, current state
    public static int delay=0;          // timer delay (state)
    /**
     * Created in main with 100 ms; each tick replaces its delay with the delay of the entry just
     * applied.
     */
    public static javax.swing.Timer timer;      // timer
    /**
     * Its text, "ON" or "OFF", is itself the repeat flag the timer reads, so the text must stay
     * exactly one of those two strings.
     */
    static final JButton Repeat = new JButton("OFF");

    /**
     * Holds the delay in hundreds of milliseconds: "00" is appended when an entry is built, so
     * typing 5 stores 500 ms.
     */
    static final JTextField ms = new JTextField();              // timer delay in hundreds of milliseconds

	/**
	 * Returns true when the board at device index port is usable. It first probes the existing jd
	 * slot with getBitMode; if that succeeds, the device is taken as already open. If the probe
	 * throws IOException, a new instance replaces the slot, opens device index port and sets bit
	 * mode 1 with mask 0xFF, covering all eight output bits. A failure there returns false and
	 * leaves the new, unopened instance in the slot, so the next call probes and tries again.
	 */
	static public boolean OpenPort(int port)
	{
		try
		{
			jd[port].getBitMode();
			return true;
		}
		catch (IOException x)
		{
			try
			{
				jd[port] = new JD2XX();
				jd[port].open(port);
				jd[port].setBitMode(0xFF, 1);
				return true;
			}
			catch (IOException y)
			{
				return false;
			}
		}
	}

     /**
      * Adds the tray icon and its popup menu when the platform supports a system tray; otherwise
      * it does nothing.
      */
     static public void Tray()
     {
         if(SystemTray.isSupported())
          {
            SystemTray tray = SystemTray.getSystemTray();

            trayIcon.setImageAutoSize(true);

            // The icon's action event toggles the frame between shown and hidden, so a hidden
            // window can be brought back from the tray.
            trayIcon.addActionListener(new ActionListener()
            {


                public void actionPerformed(ActionEvent e)
                {
                    if (frame.isVisible())
                    {
                        frame.setVisible(false);

                    }
                    else
                    {
                        frame.setVisible(true);
                    }

                }
            });


            // If adding the icon fails with AWTException, the error is ignored and the menu and
            // listeners below are still built, though no icon is shown.
            try{
                tray.add(trayIcon);
              }catch (AWTException es) {}

            final JPopupMenu jpopup = new JPopupMenu();



            JMenuItem titleItem = new JMenuItem("JExtraPack - Timer",new ImageIcon(Toolkit.getDefaultToolkit().getImage(GUI.class.getResource("/Images/Logo_small.png"))));

            titleItem.setBounds(0, 0, 10, 10);

            jpopup.add(titleItem);

            jpopup.addSeparator();

            JMenuItem Restore = new JMenuItem("Show",new ImageIcon(Toolkit.getDefaultToolkit().getImage(GUI.class.getResource("/Images/application_view_xp.png"))));
            jpopup.add(Restore);

            JMenuItem Hide = new JMenuItem("Hide",new ImageIcon(Toolkit.getDefaultToolkit().getImage(GUI.class.getResource("/Images/arrow_right.png"))));
            jpopup.add(Hide);

            jpopup.addSeparator();


            JMenuItem exitMI = new JMenuItem("Exit",new ImageIcon(Toolkit.getDefaultToolkit().getImage(GUI.class.getResource("/Images/cross.png"))));
            jpopup.add(exitMI);

          trayIcon.addMouseListener(new MouseAdapter() {
            // Shows the Swing menu by hand on the popup trigger, placing it at the event point
            // moved up by 110 pixels.
            public void mouseReleased(MouseEvent e) {

            	if (e.isPopupTrigger())
            	   	{
            		jpopup.setLocation(e.getX(), e.getY()-110);
            		jpopup.setInvoker(jpopup);
            		jpopup.setVisible(true);


            		}
              	
            }
          }
          		);
           


            Hide.addActionListener(new ActionListener()
               {


              public void actionPerformed(ActionEvent e)
              {

               frame.setVisible(false);

              }

                        });
            Restore.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {

                     frame.setVisible(true);

                }

            });
            // Ends the JVM directly, the same effect as closing the frame with EXIT_ON_CLOSE.
            exitMI.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                     System.exit(0);
                }
            });

          }

      }

     /**
      * True only for text that parses as an int and is zero or more: "0" and "12" pass, while
      * "-1", "", "1.5" and values beyond int range fail. Callers append "00" to accepted text, so
      * only values up to 21474836 keep the stored delay inside int range for GetDelay's parseInt.
      */
     public static boolean isValidInt(String test)
        {
            try
            {
                if(Integer.parseInt(test) >= 0)
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
            catch(NumberFormatException e)
            {
                return false;
            }
        }

        /**
         * Colours led1 from bit 0 (0x01) up to led8 from bit 7 (0x80), so a state of 0x81 lights
         * only led1 and led8. Only the low eight bits are tested, so a negative byte such as -127
         * shows the same as 129.
         */
        public static void SetLeds(int LedState)
        {
            if((LedState&0x01)==0x00) led1.setBackground(ColorOff);
            else led1.setBackground(ColorOn);
            if((LedState&0x02)==0x00) led2.setBackground(ColorOff);
            else led2.setBackground(ColorOn);
            if((LedState&0x04)==0x00) led3.setBackground(ColorOff);
            else led3.setBackground(ColorOn);
            if((LedState&0x08)==0x00) led4.setBackground(ColorOff);
            else led4.setBackground(ColorOn);
            if((LedState&0x10)==0x00) led5.setBackground(ColorOff);
            else led5.setBackground(ColorOn);
            if((LedState&0x20)==0x00) led6.setBackground(ColorOff);
            else led6.setBackground(ColorOn);
            if((LedState&0x40)==0x00) led7.setBackground(ColorOff);
            else led7.setBackground(ColorOn);
            if((LedState&0x80)==0x00) led8.setBackground(ColorOff);
            else led8.setBackground(ColorOn);
        }

       /**
        * Moves B8 for bit 0 up to B1 for bit 7: a set bit puts the button at BTop (on), a clear
        * bit at BBottom (off). This order is the reverse of SetLeds and matches GetButtons, which
        * emits B1 first as the most significant digit.
        */
       public static void SetButtons(int BState)
        {
            if((BState&0x01)==0x00) B8.setLocation(B8.getX(), BBottom);
            else B8.setLocation(B8.getX(), BTop);
            if((BState&0x02)==0x00) B7.setLocation(B7.getX(), BBottom);
            else B7.setLocation(B7.getX(), BTop);
            if((BState&0x04)==0x00) B6.setLocation(B6.getX(), BBottom);
            else B6.setLocation(B6.getX(), BTop);
            if((BState&0x08)==0x00) B5.setLocation(B5.getX(), BBottom);
            else B5.setLocation(B5.getX(), BTop);
            if((BState&0x10)==0x00) B4.setLocation(B4.getX(), BBottom);
            else B4.setLocation(B4.getX(), BTop);
            if((BState&0x20)==0x00) B3.setLocation(B3.getX(), BBottom);
            else B3.setLocation(B3.getX(), BTop);
            if((BState&0x40)==0x00) B2.setLocation(B2.getX(), BBottom);
            else B2.setLocation(B2.getX(), BTop);
            if((BState&0x80)==0x00) B1.setLocation(B1.getX(), BBottom);
            else B1.setLocation(B1.getX(), BTop);
        }

        /**
         * Builds the eight-digit string from B1 to B8, with "1" where a button sits at BTop.
         * Example: only B1 and B8 up gives "10000001", which GetRelayState turns back into 129 and
         * SetButtons turns back into the same positions.
         */
        public static String GetButtons()
        {
            String temp="";
            if(B1.getY()==BTop) temp=temp+"1";
            else temp=temp+"0";
            if(B2.getY()==BTop) temp=temp+"1";
            else temp=temp+"0";
            if(B3.getY()==BTop) temp=temp+"1";
            else temp=temp+"0";
            if(B4.getY()==BTop) temp=temp+"1";
            else temp=temp+"0";
            if(B5.getY()==BTop) temp=temp+"1";
            else temp=temp+"0";
            if(B6.getY()==BTop) temp=temp+"1";
            else temp=temp+"0";
            if(B7.getY()==BTop) temp=temp+"1";
            else temp=temp+"0";
            if(B8.getY()==BTop) temp=temp+"1";
            else temp=temp+"0";
            return temp;
        }

        // board number between "Board" and the first "/" ('1' is board index 0)
        public static int GetBoardNumber(String test)
        {
            // "Board3/..." gives 2 and "Board10/..." gives 9.
            return Integer.parseInt(test.substring(5, test.indexOf('/')))-1;
        }

        // eight binary relay digits after the first "/", most significant first
        public static int GetRelayState(String test)
        {
            int rez=0;
            // The eighth digit after the "/" carries bit 0 and the first carries bit 7. Example
            // "Board1/10000001/500": i=0 reads '1' at position 14 for 1, and i=7 reads '1' at
            // position 7 for 128, total 129; after "Board10/" the digits start one further on.
            int start=test.indexOf('/')+8;
            for(int i=0; i<8; i++)
            {
                // Math.pow returns a double, so each step's sum is cast back to int. Any other
                // digit character adds its digit value times the weight.
                rez=(int) (rez+(test.codePointAt(start-i)-48)*Math.pow(2, i));
            }
            return rez;
        }

        public static void SetMs(int inMs)
        {
          // Integer division converts milliseconds back to hundreds: 500 becomes "5", and 550 from
          // a loaded file also becomes "5".
          ms.setText(String.valueOf(inMs/100));
        }

  /**
   * Clears the board list, tries device indexes 0 to 9 through OpenPort, and lists each one that
   * opens as "USB Relay Board n" with n = index + 1. Elsewhere the selected list index is used
   * directly as the device index.
   */
  static public void Refresh()
  {
      model1.removeAllElements();
      for (int i = 0; i < 10; i++)
      {
          if(OpenPort(i))
          {
              model1.addElement("USB Relay Board "+(i+1));
          }
      }
      // Selecting the first entry fires list1's listener, which reads that board when the timer is
      // idle; with no boards the list stays unselected.
      if(model1.getSize()>0) list1.setSelectedIndex(0);
  }
  public static int GetDelay(String test)
  {
      // The third "/"-separated field is the delay in milliseconds: "Board1/10000001/500" gives
      // 500. A line with fewer than three fields throws ArrayIndexOutOfBoundsException, and a
      // non-number throws NumberFormatException.
      String[] split1 = test.split("/");
      return Integer.parseInt(split1[2]);
  }



    public static void main(String[] args) {
        // Runs on each timer tick, on the Swing event thread. It parses the entry at counter,
        // writes its state to its board, advances or wraps counter, then sets the timer's delay to
        // this entry's delay. As a result, each entry's delay is how long its state stays before
        // the next entry is written.
        final ActionListener actionListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent actionEvent)
            {
                // Entries deleted during playback can leave counter past the end: wrap to the
                // first entry, and stop when none is left.
                if(counter>=model2.getSize()) counter=0;
                if(model2.getSize()==0) {timer.stop(); return;}
                String line=model2.getElementAt(counter).toString();
                int State=GetRelayState(line);
                int Delay=GetDelay(line);
                int BN=GetBoardNumber(line);
                // This selection does not reach list2's listener body, because that listener skips
                // its work while timer.isRunning().
                list2.setSelectedIndex(counter);
                try
                {
                    // The device is reset before the state is written. An IOException from either
                    // call stops playback at this entry and is reported; Start retries it.
                    jd[BN].resetDevice();
                    jd[BN].write(State);
                }
                catch (IOException eo){timer.stop(); JOptionPane.showMessageDialog(frame, "Board "+(BN+1)+" write failed, please refresh !", "Write Error", JOptionPane.ERROR_MESSAGE); return;}

                // After the last entry, counter wraps to 0. With repeat off the timer stops here,
                // so the next Start begins again at the first entry; with repeat on, the sequence
                // loops.
                if(counter==model2.getSize()-1)
                    {
                        counter=0;
                        if(Repeat.getText()=="OFF") timer.stop();
                    }
                else counter++;

                // A delay of 0 makes the timer fire again as soon as it can. Example: an entry
                // ending "/500" keeps its state for about half a second.
                timer.setDelay(Delay);
                SetLeds(State);
                SetButtons(State);
                ms.setText(String.valueOf(Delay/100));
                // Highlights the entry's board in list1. This selection reaches list1's listener
                // only once the timer has stopped, such as after the last entry with repeat off,
                // and the listener then reads the board's current byte back.
                if(BN<=model1.getSize()) list1.setSelectedIndex(BN);

            }
        };


        // Closing the window exits the JVM; the empty windowClosing handler added later does not
        // change that.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setResizable(false);

        // With a null layout, every component is placed by its setBounds call, so the numbers
        // below are absolute pixel positions inside the frame or panel.
        frame.setLayout(null);

	JPanel Panel1 = new JPanel();
	Panel1.setBounds(0, 0, 400, 350);
 	Panel1.setLayout(null);
 	frame.add(Panel1);

    	JTabbedPane tab=new JTabbedPane();
      	tab.setBounds(0, 0, 400, 350);
	Panel1.add(tab);

	JPanel panel1=new JPanel();
        tab.add("Timer",panel1);
        panel1.setLayout(null);

 	// The eight leds sit in a row below the 350-pixel-high tab panel. Led k is at x = 48*(k-1) + k
 	// + 1, so led1 is at 2 and led2 at 51, leaving one pixel between the 48-pixel panels.
 	frame.add(led1); led1.setVisible(true);
 	led1.setBounds(LedX*0+2, LedY, LedW, LedH);
 	frame.add(led2); led2.setVisible(true);
 	led2.setBounds(LedX*1+3, LedY, LedW, LedH);
 	frame.add(led3); led3.setVisible(true);
 	led3.setBounds(LedX*2+4, LedY, LedW, LedH);
 	frame.add(led4); led4.setVisible(true);
 	led4.setBounds(LedX*3+5, LedY, LedW, LedH);
 	frame.add(led5); led5.setVisible(true);
 	led5.setBounds(LedX*4+6, LedY, LedW, LedH);
 	frame.add(led6); led6.setVisible(true);
 	led6.setBounds(LedX*5+7, LedY, LedW, LedH);
 	frame.add(led7); led7.setVisible(true);
 	led7.setBounds(LedX*6+8, LedY, LedW, LedH);
 	frame.add(led8); led8.setVisible(true);
 	led8.setBounds(LedX*7+9, LedY, LedW, LedH);


 	// The entry buttons are stacked 35 pixels apart at x 265, each 25 pixels high (ButtonHeigh
 	// minus 10).
 	JButton AddState = new JButton("         Add");  AddState.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(GUI.class.getResource("/Images/add.png"))));
 	panel1.add(AddState); AddState.setBounds(265, 80, 120, ButtonHeigh-10);
 	JButton Insert = new JButton("     Insert");  Insert.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(GUI.class.getResource("/Images/accept.png"))));

 	Insert.setLayout(null);
        panel1.add(Insert); Insert.setBounds(265, 115, 120, ButtonHeigh-10);
    JButton DeleteState = new JButton("     Delete"); DeleteState.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(GUI.class.getResource("/Images/delete.png"))));
    panel1.add(DeleteState); DeleteState.setBounds(265, 150, 120, ButtonHeigh-10);
    JButton DeleteAllStates = new JButton("Delete All");  DeleteAllStates.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(GUI.class.getResource("/Images/cross_octagon.png"))));
    panel1.add(DeleteAllStates); DeleteAllStates.setBounds(265, 185, 120, ButtonHeigh-10);
 	JButton Edit = new JButton("    Change"); Edit.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(GUI.class.getResource("/Images/pencil.png"))));
    panel1.add(Edit); Edit.setBounds(265, 220, 120, ButtonHeigh-10);
 	JButton Load = new JButton("        Load"); Load.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(GUI.class.getResource("/Images/arrow_left.png"))));
 	panel1.add(Load); Load.setBounds(265, 255, 120, ButtonHeigh-10);
 	JButton Save = new JButton("       Save"); Save.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(GUI.class.getResource("/Images/disk.png"))));
    panel1.add(Save); Save.setBounds(265, 290, 120, ButtonHeigh-10);

    // Start, Stop, Pause and Repeat share one row at y 290, below the entry list.
    JButton Start = new JButton();  Start.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(GUI.class.getResource("/Images/control_play.png"))));
    panel1.add(Start); Start.setBounds(10, 290, 50, ButtonHeigh-10);
    JButton Stop = new JButton();  Stop.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(GUI.class.getResource("/Images/control_stop.png"))));
    panel1.add(Stop); Stop.setBounds(65, 290, 50, ButtonHeigh-10);
    JButton Pause = new JButton();  Pause.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(GUI.class.getResource("/Images/control_pause.png"))));
    panel1.add(Pause); Pause.setBounds(120, 290, 50, ButtonHeigh-10);
    Repeat.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(GUI.class.getResource("/Images/control_repeat.png"))));
    panel1.add(Repeat); Repeat.setBounds(175, 290, 84, ButtonHeigh-10);

    JLabel label1 = new JLabel("Select USB Relay Board");
    // y = 40 - 140 - 11 = -111 with height 280 puts the label's vertically centred text near y 29,
    // just above the board list at y 40.
    label1.setBounds(ListX, ListY-(ListHeigh/2)-11, ListWidth, ListHeigh);
    frame.add(label1);
    //listbox1
    model1  = new DefaultListModel();
    // Passing list1 to the JScrollPane makes the scroll pane its parent, so spanel2's bounds
    // decide where the list appears.
    list1 = new JList(model1);
    frame.add(list1);
    JScrollPane spanel2 = new JScrollPane(list1);
    spanel2.setBounds(ListX, ListY, ListWidth, ListHeigh);
    frame.add(spanel2);


    JButton Refresh = new JButton("Refresh"); Refresh.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(GUI.class.getResource("/Images/arrow_refresh.png"))));
    frame.add(Refresh);
    // Placed 10 pixels under the list: y = 40 + 280 + 10 = 330.
    Refresh.setBounds(ListX, (ListY+ListHeigh+10), ListWidth, ButtonHeigh);

    //set Icon
    Image icon = Toolkit.getDefaultToolkit().getImage(GUI.class.getResource("/Images/Logo.png"));
    frame.setIconImage(icon);

    panel1.add(ON);
    panel1.add(OFF);
    // The On and Off labels sit at x 10 on the two rows, y 20 and y 45, between which the relay
    // buttons move.
    ON.setBounds(BLeft-20, BTop, BWidth, BHeigh);
    OFF.setBounds(BLeft-20, BBottom, BWidth, BHeigh);

    panel1.add(R1);
    panel1.add(R2);
    panel1.add(R3);
    panel1.add(R4);
    panel1.add(R5);
    panel1.add(R6);
    panel1.add(R7);
    panel1.add(R8);


   // Relay button k and its label Rk share x = 30 + (k-1)*45 (button width 40 plus a 5-pixel gap),
   // so B1 is at 30 and B8 at 345. The labels sit 20 pixels above the On row, and all buttons
   // start at BTop, so GetButtons first returns "11111111".
   B1.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(GUI.class.getResource("/Images/joystick.png"))));
   panel1.add(B1);
   B1.setBounds(BLeft, BTop, BWidth, ButtonHeigh-10);
   R1.setBounds(BLeft, BTop-20, BWidth, ButtonHeigh-10);

  B2.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(GUI.class.getResource("/Images/joystick.png"))));
  panel1.add(B2);
  B2.setBounds(BLeft+BWidth+BStep, BTop, BWidth, BHeigh);
  R2.setBounds(BLeft+BWidth+BStep, BTop-20, BWidth, BHeigh);

 B3.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(GUI.class.getResource("/Images/joystick.png"))));
 panel1.add(B3);
 B3.setBounds(BLeft+2*(BWidth+BStep), BTop, BWidth, BHeigh);
 R3.setBounds(BLeft+2*(BWidth+BStep), BTop-20, BWidth, BHeigh);

 B4.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(GUI.class.getResource("/Images/joystick.png"))));
 panel1.add(B4);
 B4.setBounds(BLeft+3*(BWidth+BStep), BTop, BWidth, BHeigh);
 R4.setBounds(BLeft+3*(BWidth+BStep), BTop-20, BWidth, BHeigh);

 B5.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(GUI.class.getResource("/Images/joystick.png"))));
 panel1.add(B5);
 B5.setBounds(BLeft+4*(BWidth+BStep), BTop, BWidth, BHeigh);
 R5.setBounds(BLeft+4*(BWidth+BStep), BTop-20, BWidth, BHeigh);

 B6.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(GUI.class.getResource("/Images/joystick.png"))));
 panel1.add(B6);
 B6.setBounds(BLeft+5*(BWidth+BStep), BTop, BWidth, BHeigh);
 R6.setBounds(BLeft+5*(BWidth+BStep), BTop-20, BWidth, BHeigh);

 B7.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(GUI.class.getResource("/Images/joystick.png"))));
 panel1.add(B7);
 B7.setBounds(BLeft+6*(BWidth+BStep), BTop, BWidth, BHeigh);
 R7.setBounds(BLeft+6*(BWidth+BStep), BTop-20, BWidth, BHeigh);

 B8.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(GUI.class.getResource("/Images/joystick.png"))));
 panel1.add(B8);
 B8.setBounds(BLeft+7*(BWidth+BStep), BTop, BWidth, BHeigh);
 R8.setBounds(BLeft+7*(BWidth+BStep), BTop-20, BWidth, BHeigh);

 // The "00 ms" label follows the field, so a typed 5 reads as 500 ms, matching the "00" appended
 // when an entry is built.
 panel1.add(ms); ms.setBounds(90, 80, 60, 25);
 JLabel msL = new JLabel("00 ms"); panel1.add(msL); msL.setBounds(150, 80, 100, 25);
 JLabel TL = new JLabel("Delay"); panel1.add(TL); TL.setBounds(30, 80, 100, 25);

    //listbox2
    model2  = new DefaultListModel();
    list2 = new JList(model2);
    // As with list1, the scroll pane becomes list2's parent.
    panel1.add(list2);
    JScrollPane spanel3 = new JScrollPane(list2);
    spanel3.setBounds(10, 115, 250, 166);
    panel1.add(spanel3);


    // The frame is 600 by 400 pixels at screen position 400, 200.
    frame.setBounds(X, Y, Width, Heigh);
    frame.setVisible(true);
    Tray();
    // These instances must exist before Refresh, because OpenPort calls getBitMode on the slot
    // before anything else.
    jd[0] =new JD2XX();
    jd[1] =new JD2XX();
    jd[2] =new JD2XX();
    jd[3] =new JD2XX();
    jd[4] =new JD2XX();
    jd[5] =new JD2XX();
    jd[6] =new JD2XX();
    jd[7] =new JD2XX();
    jd[8] =new JD2XX();
    jd[9] =new JD2XX();
    Refresh();
    // State is still 0 here, so every led starts with the inherited off colour.
    SetLeds(State);
    list1.setSelectedIndex(0);
    // The 100 ms serves as both the tick delay and the initial delay. Later setDelay calls change
    // only the gap between ticks, so every start or restart waits 100 ms before applying the first
    // entry.
    timer = new Timer(100, actionListener);

    frame.addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent we)
        {
        }
    });
   // During playback the timer is stopped around the scan and started again. counter is untouched,
   // so playback continues from the next entry after the 100 ms start delay.
   Refresh.addActionListener(new ActionListener()
   	{
            public void actionPerformed(ActionEvent e)
            {
                if(timer.isRunning())
                {
                    timer.stop();
                    Refresh();
                    timer.start();
                }
                else Refresh();
            }
        }
   			);
   list1.addListSelectionListener(new ListSelectionListener()
   	{
            public void valueChanged(ListSelectionEvent event)
            {
                // The board is read only once the selection has settled and no playback is
                // running, so the timer's own list1 selections do not reopen the device
                // mid-sequence.
                if (!event.getValueIsAdjusting() && !timer.isRunning())
                    {
                    	// With no selection (index -1), the previous CurrentBoard is kept and read
                    	// again.
                    	if(list1.getSelectedIndex()>=0) CurrentBoard=list1.getSelectedIndex();
                        if (OpenPort(CurrentBoard))
                        {
                            try
                            {   byte rd[];
                                // The device is closed and reopened before the one-byte read of
                                // its current output. The byte is stored in the State field and
                                // shown on the leds, but the relay buttons are not moved. An
                                // IOException is reported.
                                jd[CurrentBoard].close();
                                jd[CurrentBoard].open(CurrentBoard);

                                rd=jd[CurrentBoard].read(1);
                                State=rd[0];

                                SetLeds(State);
                            }
                            catch(IOException e){JOptionPane.showMessageDialog(frame, "Board read failed, please refresh !", "Read Error", JOptionPane.ERROR_MESSAGE);}
                        }
                        else
                        {
                        	// Shown when OpenPort fails for CurrentBoard.
                        	JOptionPane.showMessageDialog(frame, "Board not fount, please refresh !", "Read Error", JOptionPane.ERROR_MESSAGE);

                        }
                    }
            }
        }
   				);
     list2.addListSelectionListener(new ListSelectionListener()
   	{
            public void valueChanged(ListSelectionEvent event)
            {
                // While the timer runs, selecting entries changes nothing in the editors.
                if (!event.getValueIsAdjusting() && !timer.isRunning())
                    {
                        if(list2.getSelectedIndex()>=0)
                        {
                            // Selecting an entry copies its bits into the relay buttons, its delay
                            // into the field (in hundreds) and its board into list1, so Add,
                            // Insert or Change rebuild the same entry unless something is edited.
                            String line=model2.getElementAt(list2.getSelectedIndex()).toString();
                            SetButtons(GetRelayState(line));
                            SetMs(GetDelay(line));
                            int BN=GetBoardNumber(line);
                            if(BN<=model1.getSize()) list1.setSelectedIndex(BN);
                        }
                    }
            }
        }
   				);
     // Builds an entry the same way as Add but inserts it at the selected position, pushing the
     // selected entry down, then selects the new one. With no list2 selection nothing is inserted,
     // and an invalid delay turns the field red and stops there.
     Insert.addActionListener(new ActionListener()
   	{
            public void actionPerformed(ActionEvent e)
            {
                int h;
                String temp=ms.getText();
                ms.setBackground(Color.white);
                if(!isValidInt(temp)) ms.setBackground(Color.red);
                else
                    {
                        if(list1.getSelectedIndex()<0)
                            {
                                JOptionPane.showMessageDialog(frame, "No boards selected. Please select USB board !", "Error", JOptionPane.ERROR_MESSAGE);
                            }
                        else
                            {
                                if(list2.getSelectedIndex()>=0)
                                   {
                                       // Entry format: "Board" + (selected board index + 1) + "/"
                                       // + eight button digits + "/" + field text + "00". For
                                       // example, board index 0 with only B1 up and 5 typed gives
                                       // "Board1/10000000/500".
                                       model2.insertElementAt("Board"+(list1.getSelectedIndex()+1)+ "/"+GetButtons()+"/"+ms.getText()+"00", h=list2.getSelectedIndex());
                                       list2.setSelectedIndex(h);
                                       ms.setBackground(Color.white);
                                   }
                            }
                    }
            }
        }
   				);
      // Appends the new entry at the end of the list. The field is not set to white before
      // validation here, so a red field stays red until an entry is built successfully.
      AddState.addActionListener(new ActionListener()
   	{
            public void actionPerformed(ActionEvent e)
            {
                String temp=ms.getText();
                if(!isValidInt(temp)) ms.setBackground(Color.red);
                else
                    {
                        if(list1.getSelectedIndex()<0)
                            {
                                JOptionPane.showMessageDialog(frame, "No boards selected. Please select USB board !", "Error", JOptionPane.ERROR_MESSAGE);
                            }
                        else
                            {
                                model2.addElement("Board"+(list1.getSelectedIndex()+1)+ "/"+GetButtons()+"/"+ms.getText()+"00");
                                ms.setBackground(Color.white);
                            }
                    }
            }
        }
   				);


       // Replaces the selected entry by removing it and inserting the rebuilt text at the same
       // position; nothing happens without a selection in list2.
       Edit.addActionListener(new ActionListener()
   	{
            public void actionPerformed(ActionEvent e)
            {
                int position=list2.getSelectedIndex();
                if(position>=0)
                	{
                    		String temp=ms.getText();
                		if(!isValidInt(temp)) ms.setBackground(Color.red);
                		else
                   		{
                       			if(list1.getSelectedIndex()<0)
                            			{JOptionPane.showMessageDialog(frame, "No boards selected. Please select USB board !", "Error", JOptionPane.ERROR_MESSAGE);}
                        		else
                            			{
                                			model2.removeElementAt(position);    
                                			model2.insertElementAt("Board"+(list1.getSelectedIndex()+1)+ "/"+GetButtons()+"/"+ms.getText()+"00",position);
                             				ms.setBackground(Color.white);
                            			}
                    		}
                	}
            }
        }
		);
           DeleteState.addActionListener(new ActionListener()
   	{
            public void actionPerformed(ActionEvent e)
            {
                if(list2.getSelectedIndex()>=0) model2.remove(list2.getSelectedIndex());
            }
        }
   		);
            DeleteAllStates.addActionListener(new ActionListener()
   	{
            public void actionPerformed(ActionEvent e)
            {
                model2.removeAllElements();
            }
        }
   		);
              Load.addActionListener(new ActionListener()
   	{
            public void actionPerformed(ActionEvent e)
            {
                // The dialog is anchored on the Load button.
                int retval=_fileChooser.showOpenDialog(Load);

                if(retval==JFileChooser.APPROVE_OPTION)
                {
                    File file=_fileChooser.getSelectedFile();
                    if(file.getPath()!=null)
                    {
                        String FileName=file.getPath();
                        // The current entries are cleared before the file is opened, so a file
                        // that cannot be read leaves an empty list, and the error is shown.
                        model2.removeAllElements();
                        {
                          FileInputStream fis = null;
                          BufferedInputStream bis = null;
                          DataInputStream dis = null;

                         try
                            {
                                fis = new FileInputStream(file);
                                bis = new BufferedInputStream(fis);
                                dis = new DataInputStream(bis);
                                // Reads while the buffered stream reports bytes available. Each
                                // line becomes one entry without any format check, so a malformed
                                // line fails only later, when list2's listener or the timer parses
                                // it.
                                while (dis.available() != 0)
                                {
                                    // one state per line
                                    model2.addElement(dis.readLine());

                                }
                                // An I/O error skips these closes and is reported; entries read
                                // before the error stay in the list.
                                fis.close();
                                bis.close();
                                dis.close();
                           }catch (FileNotFoundException e1)
                              {
                                  JOptionPane.showMessageDialog(frame, "Could not open "+FileName, "Load Error", JOptionPane.ERROR_MESSAGE);
                              }
                          catch (IOException e1)
                              {
                                  JOptionPane.showMessageDialog(frame, "Could not read "+FileName, "Load Error", JOptionPane.ERROR_MESSAGE);
                              }
                        }
                    }
                }
            }
        }
   		);

       // Writes every entry's text, one per line, replacing the chosen file's contents; an empty
       // list produces an empty file.
       Save.addActionListener(new ActionListener()
   	{
            public void actionPerformed(ActionEvent e)
            {

                int retval=_fileChooser.showSaveDialog(Save);
                if(retval==JFileChooser.APPROVE_OPTION)
                    {
                        File file=_fileChooser.getSelectedFile();
                        try
                            {
                                FileWriter write=new FileWriter(file.getPath());
                                PrintWriter text = new PrintWriter(write);
                                if(model2.getSize()>0)
                                    {
                                        for (int i = 0; i < model2.getSize(); i++)
                                            {
                                                text.println(model2.getElementAt(i));
                                            }
                                    }
                                    // The PrintWriter is flushed so its buffered text reaches the
                                    // FileWriter before that writer is closed. An IOException
                                    // while opening the file is reported.
                                    text.flush();
                                write.close();
                            }
                            catch(IOException ex)
                                    {JOptionPane.showMessageDialog(frame, "Could not save "+file.getPath(), "Save Error", JOptionPane.ERROR_MESSAGE);}
                    }
            }
        }
   		);
      // Each relay button toggles itself between the On row (BTop) and the Off row (BBottom). This
      // only edits the pending entry and does not write to any board.
      B1.addActionListener(new ActionListener()
   	{
            public void actionPerformed(ActionEvent e)
            {
                if(B1.getY()==BTop) B1.setLocation(B1.getX(), BBottom);
                else B1.setLocation(B1.getX(), BTop);
            }
        }
   		);
      B2.addActionListener(new ActionListener()
   	{
            public void actionPerformed(ActionEvent e)
            {
                if(B2.getY()==BTop) B2.setLocation(B2.getX(), BBottom);
                else B2.setLocation(B2.getX(), BTop);
            }
        }
   		);
     B3.addActionListener(new ActionListener()
   	{
            public void actionPerformed(ActionEvent e)
            {
                if(B3.getY()==BTop) B3.setLocation(B3.getX(), BBottom);
                else B3.setLocation(B3.getX(), BTop);
            }
        }
   		);

     B4.addActionListener(new ActionListener()
   	{
            public void actionPerformed(ActionEvent e)
            {
                if(B4.getY()==BTop) B4.setLocation(B4.getX(), BBottom);
                else B4.setLocation(B4.getX(), BTop);
            }
        }
   		);

     B5.addActionListener(new ActionListener()
   	{
            public void actionPerformed(ActionEvent e)
            {
                if(B5.getY()==BTop) B5.setLocation(B5.getX(), BBottom);
                else B5.setLocation(B5.getX(), BTop);
            }
        }
   		);

     B6.addActionListener(new ActionListener()
   	{
            public void actionPerformed(ActionEvent e)
            {
                if(B6.getY()==BTop) B6.setLocation(B6.getX(), BBottom);
                else B6.setLocation(B6.getX(), BTop);
            }
        }
   		);

     B7.addActionListener(new ActionListener()
   	{
            public void actionPerformed(ActionEvent e)
            {
                if(B7.getY()==BTop) B7.setLocation(B7.getX(), BBottom);
                else B7.setLocation(B7.getX(), BTop);
            }
        }
   		);

    B8.addActionListener(new ActionListener()
   	{
            public void actionPerformed(ActionEvent e)
            {
                if(B8.getY()==BTop) B8.setLocation(B8.getX(), BBottom);
                else B8.setLocation(B8.getX(), BTop);
            }
        }
   		);

    Start.addActionListener(new ActionListener()
   	{
            public void actionPerformed(ActionEvent e)
            {
              // Starts from the current counter, so after Pause it resumes at the next entry; with
              // an empty list nothing starts.
              if(model2.getSize()>0) timer.start();
            }
        }
   		);
    Stop.addActionListener(new ActionListener()
   	{
            public void actionPerformed(ActionEvent e)
            {
               // Resetting counter makes the next Start begin at the first entry.
               timer.stop();
               counter=0;
            }
        }
   		);
     Pause.addActionListener(new ActionListener()
   	{
            public void actionPerformed(ActionEvent e)
            {
               // Keeps counter, so Start continues with the entry that would have come next.
               timer.stop();

            }
        }
   		);

     Repeat.addActionListener(new ActionListener()
   	{
            public void actionPerformed(ActionEvent e)
            {
              // Flips the text the timer compares against. It starts as "OFF", so by default
              // playback stops after one pass.
              if(Repeat.getText()=="ON") Repeat.setText("OFF");
              else Repeat.setText("ON");
            }
        }
   		);
    }
}
