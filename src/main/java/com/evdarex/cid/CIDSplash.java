/*
 * Shows images/splash.gif in a window centred on the screen as soon as it is constructed, painting
 * it once directly so it appears before any repaint.
 */
package com.evdarex.cid;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.ImageIcon;

/*******************************************************************************************************************************
*  Purpose:
*  Splash window showing the splash image centred on the screen.
*******************************************************************************************************************************/
public class CIDSplash extends Window {
	
	ImageIcon im;
	
	public CIDSplash() {
		// Owned by a new hidden Frame, which CIDManager disposes along with the splash.
		super(new Frame());

		int x = (int)Toolkit.getDefaultToolkit().getScreenSize().getWidth();
		int y = (int)Toolkit.getDefaultToolkit().getScreenSize().getHeight();
		
		im = new ImageIcon("images/splash.gif");
		
		// Centre offset is half the leftover screen space: a 1920 screen and a 400 image give x =
		// 760.
		this.setLocation((x-im.getIconWidth())/2, (y-im.getIconHeight())/2);
		
		setSize(im.getIconWidth(), im.getIconHeight());
						
		setVisible(true);
		
		Graphics currentGraphics = this.getGraphics();
		this.paint(currentGraphics);
		currentGraphics.dispose();
		
	}

	public void paint(Graphics g) { 
		g.drawImage(im.getImage(),0,0,this); 
	}
	
}
