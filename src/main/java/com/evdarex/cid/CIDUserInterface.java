/*
 * Draws a borderless, draggable caller-ID window from static images, and turns presses and
 * releases on three image buttons into next, previous and delete requests to a CIDManager. The
 * manager must be set with setManager before any release, and it pushes the current call's date,
 * time, number, name and index back through the setters for paint to render. The button field is
 * shared by mousePressed, mouseReleased and paint, so a repaint during a press keeps the pressed
 * image. Static helpers show about, error, warning and save-on-exit dialogs.
 */
package com.evdarex.cid;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class CIDUserInterface extends Window implements MouseMotionListener, MouseListener {

	static ImageIcon background, pressedButton1, pressedButton2, pressedButton3, button1, button2, button3, lightOn, lightOff, messageOn, messageOff, frameIcon, appIcon;
	/**
	 * Pixel positions read by paint and the hit tests; each button's hit box spans buttonNX to
	 * buttonNEndX and buttonNY to buttonNEndY inclusive, and maxWindowX/Y hold the screen size
	 * used for edge snapping.
	 */
	static int button1X, button1Y, button2X, button2Y, button3X, button3Y, lightX, lightY, messageX, messageY, contentX, contentY, button1EndX, button1EndY, button2EndX, button2EndY, button3EndX, button3EndY, maxWindowX, maxWindowY, sizeX, sizeY;
	private String currentDateText = "", currentTimeText = "", currentNumberText = "", currentMeridianText = "", currentNameText = "", storeFilename = "";
	/**
	 * callNumber above 0 is a stored call, 0 means no call selected and -1 means past the last
	 * call; mouseX/Y is the press point inside the window; button is 0 when no image button is
	 * held, else 1 to 3.
	 */
	private int callNumber = 0, mouseX, mouseY, button = 0;
	private static Font fontName, fontNumber, fontDateAndTime, fontMeridian;
	private PopupMenu popMenu = new PopupMenu();
	private boolean canDrag = true;
	/**
	 * Calls counted since the user last stepped with next or previous; any non-zero value lights
	 * the message image.
	 */
	private int newCalls = 0;
	private boolean boxIsOn = false;
	private CIDManager manager;

	static Color textColor = Color.black;

	public CIDUserInterface() {
		// A Window needs an owner, so a hidden Frame is created for it.
		super(new Frame());

		// Set before any dialog is built so every dialog uses the system look and feel.
		setLF();

		/*****************************Font Handling Start*****************************/
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        List fontList = Arrays.asList(ge.getAllFonts());
        Iterator i = fontList.iterator();
        Font f;

		// Scans every installed font: Arial supplies the 10, 20 and 6 point faces, and the
		// preferred name face at 24 points replaces the Arial fallback whenever the scan reaches
		// it; if neither face is installed the font fields stay null.
		while(i.hasNext()) {
        	f = (Font)i.next();

            if (f.getFontName().compareTo("Alpine 7558M") == 0) {
                fontName = f.deriveFont(24f);
            }

            if (f.getFontName().compareTo("Arial") == 0) {
                fontDateAndTime = f.deriveFont(10f);
                fontNumber = f.deriveFont(20f);
                fontMeridian = f.deriveFont(6f);
                // This one is only used if Alpine is not installed
                if(fontName == null)
                fontName = f.deriveFont(24f);
			}
		}
		/******************************Font Handling End******************************/

		frameIcon = new ImageIcon("images/fi.gif");
		appIcon = new ImageIcon("images/ciduico.gif");

		popMenu.add("About VirtualCID");
		popMenu.addSeparator();
		popMenu.add("Stop Using Modem");
		popMenu.add("Save Calls");
		popMenu.add("Delete All Calls");
		popMenu.addSeparator();
		popMenu.add("Exit");

 		add(popMenu);

		addMouseMotionListener(this);
		addMouseListener(this);

		// Screen size is taken once, so a later resolution change is not seen by drag snapping.
		maxWindowX = (int)Toolkit.getDefaultToolkit().getScreenSize().getWidth();

		maxWindowY = (int)Toolkit.getDefaultToolkit().getScreenSize().getHeight();
	}

	public static void aboutDialog() {
		 Object[] options = {"OK"};

		 String description = "Samplesoft's VirtualCID - v0.9b (March 1st 1999)\n" + "Copyright (c)1999 Samplesoft\n" + "\nFor updates please visit:  http://www.samplesoft.example/\n";

		if( frameIcon == null)
		frameIcon = new ImageIcon("fi.gif");

		if( appIcon == null)
		appIcon = new ImageIcon("ciduico.gif");

		JOptionPane.getRootFrame().setIconImage(frameIcon.getImage());

		JOptionPane.showOptionDialog(null, description, "About VirtualCID Freeware", JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, appIcon, options, options[0]);
	}

	/**
	 * Returns 0 for Save & Exit, 1 for Exit without Saving, 2 for Cancel, or CLOSED_OPTION when
	 * the dialog is closed without a choice.
	 */
	public static int confirmationDialog(String title, String text) {
		Object[] options = {"Save & Exit", "Exit without Saving", "Cancel"};
		Frame frame = new Frame();
		
		if( frameIcon == null)
		frameIcon = new ImageIcon("fi.gif");

		JOptionPane pane = new JOptionPane();

		pane.setMessage(text);
		pane.setMessageType(JOptionPane.QUESTION_MESSAGE);
		pane.setOptions(options);
		pane.setOptionType(JOptionPane.YES_NO_CANCEL_OPTION);
		pane.setInitialValue(options[0]);

		frame.setIconImage(frameIcon.getImage());

		// The dialog from createDialog is modal, so show returns only after a choice or close, and
		// reading the value afterwards is valid.
		pane.createDialog(frame, title).show();

		// Disposing the frame also disposes the dialog it owns.
		frame.dispose();

		Object selectedValue = pane.getValue();

		if(selectedValue == null)
		    return JOptionPane.CLOSED_OPTION;

		// getValue returns the chosen option object, so its index is found by equality against the
		// options array.
		for(int counter = 0, maxCounter = options.length; counter < maxCounter; counter++) {
		    if(options[counter].equals(selectedValue))
			return counter;
		}

		return JOptionPane.CLOSED_OPTION;
	}

	public boolean getBoxIsOn() {
		return boxIsOn;
	}

	public int getCallNumber() {
		return callNumber;
	}

	public PopupMenu getPopupMenu() {
		return popMenu;
	}

	public void mouseClicked(MouseEvent e) {}

	public void mouseDragged(MouseEvent e) {
		Point point = this.getLocation();

		// Drags only while no image button is held and the press was not a right-click.
		if ((button == 0) & canDrag) {
			// New location is the window position plus the pointer's move since the press; window
			// at 100 with press at 20 and drag event at 35 gives 115.
			int correctedMouseX = (int)point.getX() + e.getX() - mouseX;
			int correctedMouseY = (int)point.getY() + e.getY() - mouseY;

	        // Within 10 pixels of the top or left screen edge the window snaps flush to it.
	        if ((correctedMouseX <= 10) & (correctedMouseX >= -10))
                correctedMouseX = 0;

			if ((correctedMouseY <= 10) & (correctedMouseY >= -10))
                correctedMouseY = 0;

			// Snaps flush to the right edge; with a 1024 wide screen and sizeX 300 any x from 714
			// to 734 becomes 724.
			if ((correctedMouseX >= maxWindowX - 10 - sizeX) & (correctedMouseX <= maxWindowX + 10 - sizeX))
                correctedMouseX = maxWindowX - sizeX;

			if ((correctedMouseY >= maxWindowY - 10 - sizeY) & (correctedMouseY <= maxWindowY + 10 - sizeY))
                correctedMouseY = maxWindowY - sizeY;

			setLocation(correctedMouseX, correctedMouseY);

			// Repaints at once instead of waiting for a queued repaint.
			Graphics currentGraphics = getGraphics();

			paint(currentGraphics);

			currentGraphics.dispose();
		}
	}

	public void mouseEntered(MouseEvent e) {}

	public void mouseExited(MouseEvent e)  {}

	public void mouseMoved(MouseEvent e) {}

	public void mousePressed(MouseEvent e) {
		mouseX = e.getX();
		mouseY = e.getY();

		// Matches only when the modifiers equal the right-button mask exactly, so a right-click
		// with a key held falls through to the button checks.
		if(e.getModifiers() == MouseEvent.BUTTON3_MASK) {
			popMenu.show(this, mouseX, mouseY);

			canDrag = false;
		} else {
			canDrag = true;

			// The three hit tests run independently; if boxes overlapped, the last match would set
			// button.
			if ((mouseX >= button1X) & (mouseX <= button1EndX) & (mouseY >= button1Y) & (mouseY <=  button1EndY)) {
				Graphics currentGraphics = getGraphics();

				currentGraphics.drawImage(pressedButton1.getImage(), button1X, button1Y, this);

				button = 1;
			}

			if ((mouseX >= button2X) & (mouseX <= button2EndX) & (mouseY >= button2Y) & (mouseY <=  button2EndY)) {
        		Graphics currentGraphics = getGraphics();

				currentGraphics.drawImage(pressedButton2.getImage(), button2X, button2Y, this);

				button = 2;
			}

			if ((mouseX >= button3X) & (mouseX <= button3EndX) & (mouseY >= button3Y) & (mouseY <=  button3EndY)) {
				Graphics currentGraphics = getGraphics();

				currentGraphics.drawImage(pressedButton3.getImage(), button3X, button3Y, this);

				button = 3;
			}
		}
	}

 	/**
 	 * Release has no hit test: letting go anywhere after pressing a button restores its image and
 	 * sends the request with the current callNumber.
 	 */
 	public void mouseReleased(MouseEvent e) {
                Graphics currentGraphics = getGraphics();

				if (button == 3) {
                	currentGraphics.drawImage(button3.getImage(), button3X, button3Y, this);

					button = 0;

					// Next and previous clear the new-call count; delete leaves it.
					newCalls = 0;

					manager.nextCall(callNumber);
				}

                if (button == 1) {
                	currentGraphics.drawImage(button1.getImage(), button1X, button1Y, this);

					button = 0;

					manager.deleteCall(callNumber);
				}

                if (button == 2) {
                	currentGraphics.drawImage(button2.getImage(), button2X, button2Y, this);

					button = 0;

					newCalls = 0;

					manager.previousCall(callNumber);
				}

                currentGraphics.dispose();
              }

	public void newCall() {
		newCalls++;
	}

	public void paint(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;

		// Background is drawn first so the text and button images land on top of it.
		g.drawImage(background.getImage(), 0, 0, this);

		g2d.setColor(textColor);

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		g2d.setFont(fontDateAndTime);

		if(callNumber > 0)
			g2d.drawString("CALL #" + callNumber, (contentX + 153), (contentY + 15));

		// Date, time and meridian show for call 0 and stored calls, and are hidden past the last
		// call.
		if(callNumber != -1) {
			g2d.drawString(currentDateText, (contentX + 56), (contentY + 15));

			g2d.drawString(currentTimeText, (contentX + 8), (contentY + 15));

			g2d.setFont(fontMeridian);

			g2d.drawString(currentMeridianText, (contentX + 36), (contentY + 15));
  		}

		if(callNumber > 0) {
			g2d.setFont(fontNumber);

			g2d.drawString(currentNumberText, (contentX + 35), (contentY + 42));
  		}

		if(callNumber != 0) {
		 	g2d.setFont(fontName);

			// Shifts the name 5.8 pixels left per character beyond 15: a 20 character name starts
			// at contentX - 8, a 10 character one at contentX + 50.
			g2d.drawString(currentNameText, (int)(contentX + 21 - ((currentNameText.length() - 15) * 5.8)), (contentY + 75));
		}

		if(button == 3)
			g.drawImage(pressedButton3.getImage(), button3X, button3Y, this);

		if(button == 1)
			g.drawImage(pressedButton1.getImage(), button1X, button1Y, this);

		if(button == 2)
			g.drawImage(pressedButton2.getImage(), button2X, button2Y, this);

		if(newCalls != 0) {
			g.drawImage(messageOn.getImage(), messageX, messageY, this);

            // With no call selected, the name text is replaced by the new-call count, and it is
            // drawn here because the name block above was skipped for call 0.
            if(callNumber == 0)
            {
				if(newCalls == 1)
					setNameText("1 New Call");
				else
					setNameText(newCalls + " New Calls");

                g2d.setFont(fontName);
					
                g2d.drawString(currentNameText, (int)(contentX + 21 - ((currentNameText.length() - 15) * 5.8)), (contentY + 75));
            }
		}
		else
			g.drawImage(messageOff.getImage(), messageX, messageY, this);

		if (boxIsOn)
			g.drawImage(lightOn.getImage(), lightX, lightY, this);
		else
			g.drawImage(lightOff.getImage(), lightX, lightY, this);

		super.paint(g);
	}

	public void setBoxIsOn(boolean isOn) {
		boxIsOn = isOn;
	}

	public void setCallNumber(int newCallNumber) {
		callNumber = newCallNumber;

		// Index -1 replaces the name with an end message, which paint draws since the index is
		// non-zero.
		if(newCallNumber == -1)
			setNameText("No more calls");
	}

	public void setDateText(String text) {
		currentDateText = text;
	}

	/**
	 * A failure leaves the default look and feel in place.
	 */
	public static void setLF() {
        try
        {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch(ClassNotFoundException cnfe) {
        } catch(InstantiationException ie) {
        } catch(IllegalAccessException iae) {
        } catch(UnsupportedLookAndFeelException ulafe) {}
    }

	public void setManager(CIDManager newManager) {
		manager = newManager;
	}

	public void setMeridianText(String text) {
		currentMeridianText = text;
	}

	public void setNameText(String text) {
		currentNameText = text;
    }

	public void setNumberText(String text) {
		currentNumberText = text;
	}

	public void setTimeText(String text) {
		currentTimeText = text;
	}
	
	public static void systemErrorDialog(String title, String text) {
		Object[] options = {"OK"};

		if( frameIcon == null)
		frameIcon = new ImageIcon("fi.gif");

		JOptionPane.getRootFrame().setIconImage(frameIcon.getImage());

		// The root frame's icon is set first because a null parent makes JOptionPane use that
		// shared frame.
		JOptionPane.showOptionDialog(null, text, title ,JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]);
    }

	public static void warningDialog(String title, String text) {
		Object[] options = {"OK"};

		if( frameIcon == null)
		frameIcon = new ImageIcon("fi.gif");

		JOptionPane.getRootFrame().setIconImage(frameIcon.getImage());

		JOptionPane.showOptionDialog(null, text, title , JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
    }
}
