/*
 * Supplies fixed appearance settings through static methods: a default font, six eight-entry color
 * themes and a few constant user settings. Each call builds new Color and Font objects, so a
 * caller can change what it gets without affecting later calls.
 */
package com.cg.cgsw.domain.service;

import java.awt.Color;
import java.awt.Font;

public class PreferencesService
{
	private static Color[] usercolor = null;
	private static Font userfont = null;

	public PreferencesService()
	{

	}

	static public Font getDefaultFont()
	{
		// Tahoma, italic, 11 point; a new Font is created on each call.
		return new Font("Tahoma", Font.ITALIC, 11);
	}

	static public Color[] getDefaultColors()
	{
		// Every theme method fills the same eight slots. Slot 0 (white) and slot 1 (236, 233, 216)
		// are identical in all six themes, so they appear the same under every theme.
		Color[] dftcolors = new Color[8];
		dftcolors[0] = new Color(255, 255, 255);
		dftcolors[1] = new Color(236, 233, 216);
		dftcolors[2] = new Color(223, 240, 231);
		dftcolors[3] = new Color(180, 220, 197);
		dftcolors[4] = new Color(2, 87, 4);
		dftcolors[5] = new Color(255, 217, 217);
		dftcolors[6] = new Color(255, 255, 204);	
		
		dftcolors[7] = new Color(232, 244, 237);
		return dftcolors;
	}

	static public Color[] GetLightYellowTheme()
	{
		Color[] dftcolors = new Color[8];
		dftcolors[0] = new Color(255, 255, 255);
		dftcolors[1] = new Color(236, 233, 216);
		dftcolors[2] = new Color(255, 247, 206);
		dftcolors[3] = new Color(254, 225, 90);
		dftcolors[4] = new Color(2, 87, 4);
		dftcolors[5] = new Color(255, 217, 217);
		dftcolors[6] = new Color(186, 234, 138);
		dftcolors[7] = new Color(255, 251, 232);
		return dftcolors;
	}

	static public Color[] GetLightGreyTheme()
	{
		Color[] dftcolors = new Color[8];
		dftcolors[0] = new Color(255, 255, 255);
		dftcolors[1] = new Color(236, 233, 216);
		dftcolors[2] = new Color(240, 240, 240);
		dftcolors[3] = new Color(200, 200, 200);
		dftcolors[4] = new Color(0, 0, 0);
		dftcolors[5] = new Color(255, 217, 217);
		dftcolors[6] = new Color(255, 255, 204);
		dftcolors[7] = new Color(234, 234, 234);
		return dftcolors;
	}

	static public Color[] GetDarkGreyTheme()
	{
		Color[] dftcolors = new Color[8];
		dftcolors[0] = new Color(255, 255, 255);
		dftcolors[1] = new Color(236, 233, 216);
		dftcolors[2] = new Color(200, 200, 200);
		dftcolors[3] = new Color(119, 119, 119);
		dftcolors[4] = new Color(0, 0, 0);
		dftcolors[5] = new Color(255, 217, 217);
		dftcolors[6] = new Color(255, 255, 204);
		dftcolors[7] = new Color(236, 233, 216);
		return dftcolors;
	}

	static public Color[] GetLightBlueTheme()
	{
		Color[] dftcolors = new Color[8];
		dftcolors[0] = new Color(255, 255, 255);
		dftcolors[1] = new Color(236, 233, 216);
		dftcolors[2] = new Color(217, 241, 255);
		dftcolors[3] = new Color(153, 204, 255);
		dftcolors[4] = new Color(0, 0, 0);
		// Unlike the other themes, slot 5 here is the pale yellow (255, 255, 204) used for slot 6
		// elsewhere, not (255, 217, 217).
		dftcolors[5] = new Color(255, 255, 204);
		dftcolors[6] = new Color(245, 230, 240);
		
		dftcolors[7] = new Color(225, 241, 255);
		return dftcolors;
	}

	static public Color[] GetDarkBlueTheme()
	{
		Color[] dftcolors = new Color[8];
		dftcolors[0] = new Color(255, 255, 255);
		dftcolors[1] = new Color(236, 233, 216);
		dftcolors[2] = new Color(226, 233, 254);
		dftcolors[3] = new Color(138, 164, 253);
		dftcolors[4] = new Color(2, 34, 145);
		dftcolors[5] = new Color(255, 217, 217);
		dftcolors[6] = new Color(255, 255, 204);
		dftcolors[7] = new Color(244, 250, 255);
		return dftcolors;
	}

	static public String getUserIcon()
	{
		// Always null, so callers must handle a missing icon.
		return null;
	}

	static public boolean[] getUserTasks()
	{
		// Always null, not an empty array.
		return null;
	}

	static public boolean getUserUpdate()
	{
		// Always true.
		return true;
	}

	static public Color getNotEnableColor()
	{
		return new Color(244, 242, 232);
	}

	static public Color getWhiteColor()
	{
		return new Color(255, 255, 255);
	}
}
