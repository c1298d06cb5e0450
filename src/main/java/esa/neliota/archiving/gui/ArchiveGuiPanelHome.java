/*
 * Builds a fixed home panel from left to right in a flow layout: a moon picture, a read-only
 * project description and a column of two logos, all inside a light grey border.
 */
package esa.neliota.archiving.gui;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.border.LineBorder;

public class ArchiveGuiPanelHome extends JPanel {

	private static final long serialVersionUID = 1L;

	public ArchiveGuiPanelHome() {
		
		FlowLayout flowLayout = new FlowLayout();
		setLayout(flowLayout);
		// Gaps set after setLayout still apply, because the layout object itself is changed.
		flowLayout.setVgap(10);
		flowLayout.setHgap(10);
		
		String strBreak = "\r\n";
		String strPlain = 
				"NELIOTA is a new European Space Agency (ESA) activity launched at the "+strBreak
				+ "National Observatory of Athens in February, 2015. It aims to determine the "+strBreak
				+ "distribution and frequency of small near-earth objects (NEOs) via lunar monitoring "+strBreak
				+ "for impacts of NEO objects. The NELIOTA project is using existing facilities at the "+strBreak
				+ "National Observatory of Athens to establish an operational system that will "+strBreak
				+ "monitor the Moon, looking for faint NEO impacts. The project involves upgrading "+strBreak
				+ "the 1.2m Kryoneri telescope, located in the Northern Peloponnese, in Greece, as "+strBreak
				+ "well as procuring two specialised fast-frame cameras. Specialised software is being "+strBreak
				+ "developed to control the telescope and cameras, as well as process the resulting "+strBreak
				+ "images to detect the impacts automatically. The NELIOTA system will make the "+strBreak
				+ "data available to the scientific community and the general public via this webpage.";

		setBorder(new LineBorder(Color.LIGHT_GRAY));
		
		JLabel lblNewLabel = new JLabel();
		// Any exception while creating the icon is printed and the label is left without one, so
		// the rest of the panel is still built.
		try { lblNewLabel.setIcon(new ImageIcon(ArcSysGUI.img_Moon)); }
		catch(Exception e) { e.printStackTrace();}
		add(lblNewLabel);

		JTextPane textPane = new JTextPane();
		// Read-only, so the description cannot be edited in the panel.
		textPane.setEditable(false);
		textPane.setFont(new Font("Tahoma", Font.PLAIN, 18));
		textPane.setText(strPlain);
		add(textPane);
		
		JPanel panel = new JPanel();
		add(panel);
		// Zero rows with one column lets the grid add one row per logo, 5 px apart vertically.
		panel.setLayout(new GridLayout(0, 1, 0, 5));
		
		JLabel lblLogoIaa = new JLabel();
		panel.add(lblLogoIaa);
		try { lblLogoIaa.setIcon(new ImageIcon(ArcSysGUI.IAA_LOGO_150)); }
		catch(Exception e) { e.printStackTrace();}
		
		JLabel lblLogoEsa = new JLabel();
		panel.add(lblLogoEsa);
		try { lblLogoEsa.setIcon(new ImageIcon(ArcSysGUI.ESA_LOGO_150)); }
		catch(Exception e) { e.printStackTrace();}
		
		setVisible(true);		
	}
	
}
