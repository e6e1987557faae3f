/*
 * Progress dialog that adds a "Schritt n von m" counter to each status line. Both update callbacks
 * first run calcStepNumber, then format the label as the parent does. maxSteps is fixed by the
 * caller, and the counter is not capped at it.
 */
package com.cg.cgsw.domain.gui;

import java.util.Objects;

public class ProgressBarMultipleStepsDialog extends ProgressBarDialog
{
	int stepNumber = 0;
	int maxSteps = 0;
	String lastActionText = "";
	
	public ProgressBarMultipleStepsDialog(String title, String text, int maxSteps)
	{
		super(title, text);
		this.maxSteps = maxSteps;
	}
	
	@Override
	public void update(int pos, int total, String actionText)
	{
		calcStepNumber(actionText);
		
		// Same rounding as the parent: pos 1, total 3 gives 33.3, shown as 33%.
		int percent = (int)Math.round((pos*100.0)/total);
		label.setText(String.format("<html><body>%s<br>Schritt %d von %d: %s - %d%%</body></html>", text, stepNumber, maxSteps, actionText, percent));
		
		setPercent(pos, total);
	}
	
	@Override
	public void update(String actionText)
	{
		calcStepNumber(actionText);
		
		bar.setIndeterminate(true);
		label.setText(String.format("<html><body>%s<br>Schritt %d von %d: %s</body></html>", text, stepNumber, maxSteps, actionText));
	}
	
	// a new step begins whenever the action text changes
	private void calcStepNumber(String actionText)
	{
		// Objects.equals accepts null. A null text differs from the initial empty string, so it
		// counts as a step. Example: texts A, A, B, A give steps 1, 1, 2, 3.
		if(!Objects.equals(actionText, lastActionText))
		{
			stepNumber++;
			lastActionText = actionText;
		}
	}
}
