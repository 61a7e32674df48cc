/*
 * Holds one token of a typed equation, either a parsed number or the text being typed, which may
 * be digits, an operator or a parenthesis. Editing methods change the text and drop any stored
 * number. Query methods classify the token for input rules and for evaluation: what may follow it,
 * its precedence and its argument count. equals, hashCode and custom serialization treat the
 * number and the text as one value.
 */
package com.valbevan.cashcalculator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class EquationTerm implements Serializable {
	
	private static final long serialVersionUID = 1681237999015129207L;

	/**
	 * Text of the token; it is emptied whenever a number is set.
	 */
	private StringBuilder stringBuilder;
	/**
	 * When non-null this takes priority over the text in getNumber, toString and equals.
	 */
	private Double number;
		
	/**
	 * Makes a new builder so edits to the copy leave the source unchanged.
	 */
	public EquationTerm(EquationTerm term) { // copy constructor
		number = term.number;
		stringBuilder = new StringBuilder(term.stringBuilder.toString());
	}
	
	public EquationTerm(Double value) {
		number = value;
		stringBuilder = new StringBuilder();
	}

	public EquationTerm() {
		this("");
	}
	
	/**
	 * Leaves number null, so the token is pure text.
	 */
	public EquationTerm(String value) {
		stringBuilder = new StringBuilder(value);
	}
	
	/**
	 * Copies either the number or the text, whichever is active.
	 */
	public EquationTerm cloneTerm() {
		
		EquationTerm otherterm;
		
		if( number != null ) {
			otherterm = new EquationTerm(number);
		} else {
			otherterm = new EquationTerm(getString());
		}

		return otherterm;
	}
	
	public void clear() {
		number = null;
		stringBuilder = new StringBuilder();
	}
	
	public void setNumber(Double value) {
		clear();
		number = value;
	}
	
	public boolean hasNumber() {
		return number != null;
	}
	
	/**
	 * Stored number first, then parsed text ("12.5" gives 12.5), else 0 for empty text;
	 * non-numeric text such as "+" throws NumberFormatException.
	 */
	public Double getNumber() {

		if( number != null ) {
			return number;
		} else if( stringBuilder != null && stringBuilder.length() > 0 ) {
			return Double.parseDouble(stringBuilder.toString());
		}
		
		return 0d;
	}
	
	public String getString() {
		return stringBuilder.toString();
	}
	
	public String getFormattedString() {
		
		if( number != null ) {
			return Formatter.getInstance().getFloatStringFromNumber(number);
		} else if( isIdentifier() ) { // only identifiers are numbers
			return Formatter.getInstance().getFloatStringFromString(stringBuilder.toString());
		}
		
		return stringBuilder.toString();
	}
		
	public void setString(String s) {
		number = null;
		stringBuilder = new StringBuilder(s);
	}
	
	public void insertCharacters(String stringToInsert, int atIndex) {
		stringBuilder.insert(atIndex, stringToInsert);
	}

	public void deleteCharacters(int startInclusive, int endExclusive) {
		stringBuilder.delete(startInclusive, endExclusive);
	}

	/**
	 * Typing "." into an empty token yields "0.".
	 */
	public void appendString(String appendString) {
		// prepend a zero to "." characters
		if( ".".equals(appendString) && stringBuilder.length() == 0 ) {
			stringBuilder.append("0.");
		} else {
			stringBuilder.append(appendString);
		}		
		// Any edit makes the text authoritative again.
		number = null;
	}
	
	@SuppressWarnings("boxing")
	public String toDescriptionString() {
		return "(" + stringBuilder.toString() + ", " + number + ")";
	}
	
	@Override
	public String toString() {
		return number != null ? String.valueOf(number) : stringBuilder.toString();
	}
	
	public boolean hasValue() {
		return number != null || stringBuilder.length() > 0;
	}
	
	// for equation parsing
	public boolean canBeFollowedByOpenParen() {
		return number != null ||
				"+".equals(stringBuilder.toString()) || "-".equals(stringBuilder.toString()) || "x".equals(stringBuilder.toString()) || "/".equals(stringBuilder.toString()) ||  "^".equals(stringBuilder.toString()) || "(".equals(stringBuilder.toString());
	}
		
	public boolean canBeFollowedByCloseParen() {
		return number != null || isIdentifier() ||  "%".equals(stringBuilder.toString()) || ")".equals(stringBuilder.toString());
	}
	
	
	/**
	 * Typed digits are not yet in number, so a text token like "12" also returns false here.
	 */
	public boolean canBeFollowedByNumber() {
		// a number can't directly follow a number term
		if( number != null ) {
			return false;
		} else {
			String s = stringBuilder.toString();
			if( "+".equals(s) || "-".equals(s) || "x".equals(s) || "/".equals(s) ||  "^".equals(s) || "(".equals(s) ) {
				return true;
			}
		} 					
		
		return false;		
	}

	/**
	 * "^" is absent from this list, so it returns true for "^".
	 */
	public boolean canBeFollowedByOperator() {
		return number != null || (!"+".equals(stringBuilder.toString()) && !"-".equals(stringBuilder.toString()) && !"x".equals(stringBuilder.toString()) && !"/".equals(stringBuilder.toString())  && !"(".equals(stringBuilder.toString()) );
	}
	
	public boolean isOperator() {
		return "+".equals(stringBuilder.toString()) || "-".equals(stringBuilder.toString()) || "x".equals(stringBuilder.toString()) || "/".equals(stringBuilder.toString()) ||  "^".equals(stringBuilder.toString()) || "%".equals(stringBuilder.toString());
	}
	
	// expect this term to have a value of something like 123E54
	public boolean isScientificNotationNumber() {
		// Checks only for a capital E in the text; a stored number always returns false.
		return stringBuilder != null && stringBuilder.indexOf("E") >= 0;
	}
	
	/**
	 * Numeric text such as "3.14" also counts.
	 */
	public boolean isIdentifier() {
		// for now, only numbers are identifiers
		if( number != null ) {
			return true;
		}
		
		try {
			Double.parseDouble(stringBuilder.toString());
		} catch(NumberFormatException e) {
			return false;
		}

		return true;
	}
	
	// for evaluation of a stack of EquationTerms
	public boolean isLeftAssociativeOperator() {
		return "+".equals(stringBuilder.toString()) || "-".equals(stringBuilder.toString()) || "x".equals(stringBuilder.toString()) || "/".equals(stringBuilder.toString()) ||  "^".equals(stringBuilder.toString()) || "%".equals(stringBuilder.toString());
	}
	
	/**
	 * Binary operators take 2, "!" takes 1, and anything else 0.
	 */
	public int numArgumentsForOperator() {
		return ("+".equals(stringBuilder.toString()) || "-".equals(stringBuilder.toString()) || "x".equals(stringBuilder.toString()) || "/".equals(stringBuilder.toString()) ||  "^".equals(stringBuilder.toString()) || "%".equals(stringBuilder.toString())) ? 2 : "!".equals(stringBuilder.toString()) ? 1 : 0;
	}

	/**
	 * Higher binds tighter: "^" and "%" 4, "x" and "/" 3, "+" and "-" 2, "=" 1, other tokens 0.
	 */
	public int operatorPrecedence() {
		return ("^".equals(stringBuilder.toString()) || "%".equals(stringBuilder.toString())) ? 4 : ("x".equals(stringBuilder.toString()) || "/".equals(stringBuilder.toString())) ? 3 : ("+".equals(stringBuilder.toString()) || "-".equals(stringBuilder.toString())) ? 2 : "=".equals(stringBuilder.toString()) ? 1 : 0;
	}
	
	@Override
	public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EquationTerm)) return false;
        
        EquationTerm term = (EquationTerm) o;
        
        // If either side has a number, both numbers must be equal and the text is ignored.
        if( number != null || term.number != null ) {
        	if( number == null || !number.equals(term.number) ) {
        		return false;
        	}
        } else if( stringBuilder != null ) {
        	if( !stringBuilder.toString().equals(term.stringBuilder.toString()) ) {
        		return false;
        	}
        } else {
        	return false;
        }
        
        return true;
	}

	@Override
	public int hashCode() {
        int result;
        // Mixes the text hash and the number hash with the usual factor of 31.
        result = (stringBuilder != null ? stringBuilder.toString().hashCode() : 0);
        result = 31 * result + (number != null ? number.hashCode() : 0);
        return result;
	}
	
	/** recreate this object's string builder from the inputstream these things are serialized from */
	private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
	    // called during de-serialization 
		ois.defaultReadObject();
		
		// Reads the flag written by writeObject, then either the double or the text, and sets it
		// through the setter so the other part is cleared.
		boolean hasDouble = ois.readBoolean();
		if( hasDouble ) {
			this.setNumber(ois.readDouble());
		} else {
			this.setString(ois.readObject().toString());
		}
	}
	 
	/** store this object's string builder in the outputstream these things are serialized to */
	private void writeObject(ObjectOutputStream oos) throws IOException {
		// called during serialization to write object to the stream in string format
		oos.defaultWriteObject();
		
		// Writes a flag and then only the active part, either the double or the text.
		oos.writeBoolean(hasNumber());
		if( hasNumber() ) {
			oos.writeDouble(number);
		} else {			
			oos.writeObject(stringBuilder.toString());
		}
	}
}
