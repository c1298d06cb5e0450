/*
 * Holds an operator's name and surname, plus a password that must be set with setPassword before
 * login, which checks for an exact, case-sensitive match.
 */
package esa.neliota.external;

public class NeliotaOperator {
	
	private String name;
	private String surname;
	private String password;
	
	public NeliotaOperator( String name ) {
		this.name = new String( name );
		this.surname = "";
	}
	
	public NeliotaOperator( String name, String surname ) {
		this.name = new String( name );
		this.surname = new String( surname );
	}
	
	public String getFullName() {
		return this.name + " " + this.surname;
	}
	
	public void setPassword( String password ) {
		this.password = new String(password);
	}
	
	public boolean login( String password ) {
		if ( this.password.compareTo(password) == 0  )
			return true;
		else 
			return false;
	}

}
