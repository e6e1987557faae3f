/*
 * Modal progress dialog that registers itself with ProgressBarStateNotifier when constructed and
 * reacts to its callbacks. An update with position and total makes the bar determinate and shows a
 * percentage. An update with only a text switches the bar to indeterminate. close unregisters and
 * disposes the dialog. Subclasses reuse the text, bar and label fields and setPercent.
 */
package com.cg.cgsw.domain.gui;

import com.cg.cgsw.utilities.image.IconFactory;
import com.cg.cgsw.utilities.path.EPathManager;
import com.cg.cgsw.utilities.process.ProgressBarStateNotifier;
import com.cg.cgsw.utilities.process.ProgressBarStateObserver;

import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

public class ProgressBarDialog extends JDialog implements ProgressBarStateObserver
{
	private static final long serialVersionUID = 1L;
	
	protected String text;
	JProgressBar bar;
	JLabel label;
	
	public ProgressBarDialog(String title, String text)
	{
		// The GUI is built before registering, so a callback never finds label or bar unset.
		createAndShowGUI(title, text);
		ProgressBarStateNotifier.registerObserver(this);
	}
	
	@Override
	public void update(int pos, int total, String actionText)
	{
		// Example: pos 3, total 8 gives 37.5, rounded to 38. With total 0, the floating division
		// gives NaN or infinity instead of throwing.
		int percent = (int)Math.round((pos*100.0)/total);
		label.setText(String.format("<html><body>%s<br>%s - %d%%</body></html>", text, actionText, percent));
		
		setPercent(pos, total);
	}
	
	/**
	 * Shows "text: NN%" without an action text. It is not one of the observer callbacks.
	 */
	public void updatePercent(int pos, int total)
	{
		int percent = (int)Math.round((pos*100.0)/total);
		label.setText(String.format("<html><body>%s: %d%%</body></html>", text, percent));
		
		setPercent(pos, total);
	}
	
	@Override
	public void update(String actionText)
	{
		bar.setIndeterminate(true);
		label.setText(String.format("<html><body>%s<br>%s</body></html>", text, actionText));
	}
	
	@Override
	public void close()
	{
		// Unregisters first, so the notifier stops calling this dialog before it is disposed.
		ProgressBarStateNotifier.unregisterObserver(this);
		this.setVisible(false);
		this.dispose();
	}
	
	protected void setPercent(int pos, int total)
	{
		bar.setIndeterminate(false);
		bar.setMinimum(0);
		// Using total as the maximum lets the bar take pos directly, without converting it to a
		// percentage.
		bar.setMaximum(total);
		bar.setValue(pos);
	}

	private void createAndShowGUI(String title, String text)
	{
		this.text = text;
		this.setTitle(title);
		this.setIconImage(IconFactory.getInstance().getIcon().getImage());
		// The window close button is ignored; only close() removes the dialog.
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		this.getContentPane().setLayout(null);
		
		label = new JLabel(text);
		this.getContentPane().add(label);
		label.setBounds(59, 12, 360, 70);
		
		bar = new JProgressBar();
		bar.setIndeterminate(true);
		this.getContentPane().add(bar);
		bar.setBounds(59, 94, 360, 17);
		
		JLabel lblIcon = new JLabel();
		lblIcon.setIcon(IconFactory.getInstance().getImage("info.png", EPathManager.PATH_IMAGE_LARGE.getPath()));
	    this.getContentPane().add(lblIcon);
	    lblIcon.setBounds(12, 34, 35, 36);
	    
	    this.setResizable(false);
		// Modality makes setVisible(true) block the calling thread until the dialog is closed, so
		// progress updates must come from another thread.
		this.setModal(true);
		this.setPreferredSize(new Dimension(440, 180));

		this.pack();
		this.setLocationRelativeTo(null);
	}
	
	public static void main(String[] args)
	{
		ProgressBarDialog dialog = new ProgressBarDialog("Test", "Die Datenbank wird geupdated");
        dialog.setVisible(true);
	}
}
