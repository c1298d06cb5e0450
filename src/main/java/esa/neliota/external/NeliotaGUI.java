/*
 * Shows modal Swing dialogs for a yes/no confirmation and for operator login; both methods are
 * static and block until the user answers. operatorLogin returns an operator built from the typed
 * name and surname. If the user cancels, it returns a guest operator when guest mode is accepted,
 * or null when it is declined.
 */
package esa.neliota.external;

import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class NeliotaGUI extends JFrame {

	private static final Font fntLogin = new Font("Tahoma",Font.PLAIN,18);

	public static boolean isConfirmed( String strHead, String strMess ) {

		boolean isConfirmed = false;

		String[] ObjButtons = { "Yes", "No" };
		int PromptResult = JOptionPane.showOptionDialog(null,strMess,strHead,
		JOptionPane.DEFAULT_OPTION,JOptionPane.WARNING_MESSAGE,
		null,ObjButtons,ObjButtons[1]);

		// Only the first button, Yes, confirms; No and closing the window (CLOSED_OPTION, -1) both
		// give false, and No is the default button.
		isConfirmed = PromptResult == 0 ? true : false;

		return isConfirmed;
	}

	public static NeliotaOperator operatorLogin() {

		NeliotaOperator op = new NeliotaOperator("Guest");

		JPanel pnl = new JPanel();
		pnl.setLayout(new GridLayout(2,2) );
		JTextField txtName = new JTextField(20);
		JTextField txtSurname = new JTextField(20);
		JLabel lblName = new JLabel("Name");
		JLabel lblSurname = new JLabel("Surname");
		lblName.setFont(fntLogin);
	   lblSurname.setFont(fntLogin);
	   txtName.setFont(fntLogin);
	   txtSurname.setFont(fntLogin);
		pnl.add(lblName);
		pnl.add(txtName);
		pnl.add(lblSurname);
		pnl.add(txtSurname);

		int res = JOptionPane.showConfirmDialog( null, pnl, "Operator Login", JOptionPane.OK_CANCEL_OPTION);

		if ( res == JOptionPane.OK_OPTION ) {
			// Text is taken as typed, so empty fields still yield an operator with empty names.
			String name = txtName.getText();
			String surname = txtSurname.getText();
			op = new NeliotaOperator(name,surname);
		} else {
			boolean guest = NeliotaGUI.isConfirmed("Operator login", "Run NELIOTA as a guest?");
			if ( !guest ) {
				op = null;
			}
		}

		return op;
	}

}
