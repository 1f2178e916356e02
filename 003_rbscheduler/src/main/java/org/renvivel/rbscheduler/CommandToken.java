package org.renvivel.rbscheduler;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A class representing an element of a command line with substitution of path names by their token equivalents.
 *
 */

public class CommandToken {
    
    /** The logging object for this class. */
    
    static final Logger logger = Logger.getLogger(CommandToken.class);
    
    /** The logging name for this class. */
    
    private static final String classLogName = "CommandToken";
    
    /** The type constant for the escaped token prefix ${@link #variablePrefixChar}. */
    
    static final int ESCAPED_PREFIX = 0;
    
    /** The type constant for the FILESYSTEM_PATH_LIST token. */
    
    static final int FILESYSTEM_PATH_LIST = 1;
    
    /** The type constant for the FILESYSTEM_PATH token. */
    
    static final int FILESYSTEM_PATH = 2;
    
    /** The type constant for the RB_NAME token. */
    
    static final int RB_NAME = 3;
    
    /** The type constant for the RECIPE_NAME token. */
    
    static final int RECIPE_NAME = 4;
    
    /** The type constant for the RECIPE_PARAMETERS token. */
    
    static final int RECIPE_PARAMETERS = 5;
    
    /** The type constant for the INSTRUMENT_NAME token. */
    
    static final int INSTRUMENT_NAME = 6;
    
    /** The type constant for the SOF_PATH token. */
    
    static final int SOF_PATH = 7;
    
    /** The type constant for the PRODUCT_DIRECTORY token. */
    
    static final int PRODUCT_DIRECTORY = 8;
    
    /** The type constant for the PRODUCT_NAME_PREFIX token. */
    
    static final int PRODUCT_NAME_PREFIX = 9;
    
    /** The type constant for the RBS_RB_WORKING_DIRECTORY token. */
    
    static final int RBS_RB_WORKING_DIRECTORY = 10;
    
    /** The type constant for the RBS_JOB_WORKING_DIRECTORY token. */
    
    static final int RBS_JOB_WORKING_DIRECTORY = 11;
    
    /** The type constant for the RBS_JOB_INSTANCE token. */
    
    static final int RBS_JOB_INSTANCE = 12;
    
    /** The type constant for a string-literal token. */
    
    static final int STRING_LITERAL = 13;
    
    /** The character which introduces a variable token. */
    
    static final char variablePrefixChar = '$';
    
    /** The length required of a token-substitution array. */
    
    static final int TOKEN_SUBSTITUTION_ARRAY_LENGTH = STRING_LITERAL;
    
    /** The length required of a token-permission array. */
    
    static final int TOKEN_PERMISSION_ARRAY_LENGTH = STRING_LITERAL;
    
    /** The list of recognised variable token identifiers. */
    
    static final List<String> tokenIdentifierList = Collections.unmodifiableList(Arrays.asList(String.valueOf(variablePrefixChar), "FILESYSTEM_PATH_LIST", "FILESYSTEM_PATH", "RB_NAME", "RECIPE_NAME", "RECIPE_PARAMETERS", "INSTRUMENT_NAME", "SOF_PATH", "PRODUCT_DIRECTORY", "PRODUCT_NAME_PREFIX", "RBS_RB_WORKING_DIRECTORY", "RBS_JOB_WORKING_DIRECTORY", "RBS_JOB_INSTANCE"));
    
    /** The type of this token. */
    
    private final int tokenType;
    
    /** The string literal represented by this token. */
    
    private final String stringLiteral;
    
    /** Constructs a CommandToken of specified type.
     *  Only variable-token types are permitted in conjunction with this constructor.
     *  To create a CommandToken with string-literal type, use the other constructor.
     *
     *  @param tokenType the type of the token to be created.
     *
     *  @throws IllegalArgumentException if specified token type is string-literal or not recognised.
     */
    
    private CommandToken(final int tokenType) throws IllegalArgumentException {
	
	final String methodLogName = classLogName + "::CommandToken(int)";
	
	logger.trace(methodLogName);
	
	// Types 0 to 12 are the variable tokens and match the indices of tokenIdentifierList.
	// STRING_LITERAL (13) gets its own message because it must be built with the String
	// constructor.
	if(tokenType < 0 || tokenType > (STRING_LITERAL - 1)) {
	
	    final String message = methodLogName + " - tokenType [" + getTokenTypeString(tokenType) + ((tokenType == STRING_LITERAL) ? "] is not permitted with this constructor." : "] not recognised.");
	
	    logger.fatal(message);
	
	    throw new IllegalArgumentException(message);
	}
	
	this.tokenType = tokenType;
	// Variable tokens carry no text, and getStringLiteral refuses to read this field for them.
	stringLiteral = null;
	
	return;
    }
    
    /** Constructs a CommandToken of string-literal type.
     *  The only permitted type for a token created by this constructor is string-literal.
     *
     *  @param stringLiteral the string-literal which the new token is to represent.
     *
     *  @throws NullPointerException if specified string-literal is null.
     */
    
    private CommandToken(final String stringLiteral) throws NullPointerException {
	
	final String methodLogName = classLogName + "::CommandToken(String)";
	
	logger.trace(methodLogName);
	
	if(stringLiteral == null) {
	
	    final String message = methodLogName + " - stringLiteral must not be null.";
	    
	    logger.fatal(message);
	    
	    throw new NullPointerException(message);
	}
	
	tokenType = STRING_LITERAL;
	this.stringLiteral = stringLiteral;
	
	return;
    }
    
    /** Gets the type of this token.
     *
     *  @return int    the type.
     */
    
    int getTokenType() {
	
	final String methodLogName = classLogName + "::getTokenType()";
	
	logger.trace(methodLogName);
	
	return tokenType;
    }
    
    /** Gets a String representation of the type of this token.
     *
     *  @return String the token type.
     */
    
    String getTokenTypeString() {
	
	final String methodLogName = classLogName + "::getTokenTypeString()";
	
	logger.trace(methodLogName);
	
	return getTokenTypeString(tokenType);
    }
    
    /** Gets a String representation of a specified token type.
     *
     *  @param tokenType the token-type of interest.
     *
     *  @return String   a representation of the specified token-type.
     */
    
    static String getTokenTypeString(final int tokenType) {
	
	final String methodLogName = classLogName + "::getTokenTypeString(int)";
	
	logger.trace(methodLogName);
	
	String result = null;
	
	// Index 0 of the list is the bare prefix "$", so ESCAPED_PREFIX is named explicitly instead.
	// STRING_LITERAL (13) lies past the end of the list and is also named explicitly.
	if(tokenType > ESCAPED_PREFIX && tokenType < tokenIdentifierList.size()) {
	    
	    result = tokenIdentifierList.get(tokenType);
	}
	else if (tokenType == ESCAPED_PREFIX) {
	
	    result = "ESCAPED_PREFIX";
	}
	else if(tokenType == STRING_LITERAL) {
	
	    result = "STRING_LITERAL";
	} else {

	    result = "UNKNOWN[" + tokenType + "]";
	}
	
	return result;
    }
    
    /** Gets the string-literal represented by this token. May only be called on a String-Literal token.
     *
     *  @return String   the string-literal which this token represents.
     *
     *  @throws UnsupportedOperationException if this token is not of string-literal type.
     */
    
    String getStringLiteral() throws UnsupportedOperationException {
	
	final String methodLogName = classLogName + "::getStringLiteral()";
	
	logger.trace(methodLogName);
	
	if(tokenType != STRING_LITERAL) {
	
    	    final String message = methodLogName + " - this CommandToken has type [" + getTokenTypeString() + "], but this method may only be called on the [" + getTokenTypeString(STRING_LITERAL) + "] type.";
	    
	    logger.fatal(message);
	
	    throw new UnsupportedOperationException(message);
        }
	
	return stringLiteral;
    }
    
    /** Generates a list of tokens from a command line.
     *  Undefined token references in the command line or token-references with security permission denied will cause parsing errors.
     *
     *  @param commandLine          the command-line String which is to be parsed.
     *  @param recombineStrings     a boolean denoting whether token-like strings in the command line are to be treated
     *                              as string literals without any idea of token semantics.
     *                              This facility is intended to support parsing of debugging strings by users.
     *  @param tokenPermissionArray permits or prohibits the use of certain tokens.
     *                              For this array to be valid, it must consist only of the boolean values TRUE for
     *                              allowed or FALSE for prohibited. null values are NOT allowed.
     *                              An entry for every token recognised by this class must be present in the array.
     *                              The length of the array must be equal to STRING_LITERAL, i.e. the undeclared token types
     *                              are ignored.
     *
     *  @return List<CommandToken> an unmodifiable list of the tokens parsed from the command line.
     *
     *  @throws NullPointerException    if either commandLine or tokenPermissionArray are null.
     *  @throws IllegalArgumentException if tokenPermissionArray does not have length STRING_LITERAL.
     */
    
    static List<CommandToken> getTokenList(final String commandLine, final boolean recombineStrings, final boolean[] tokenPermissionArray)
	throws NullPointerException, ParseException {
	
	final String methodLogName = classLogName + "::getTokenList()";
	
	logger.trace(methodLogName);
	
	if(commandLine == null || tokenPermissionArray == null) {
	
	    final String message = methodLogName + " - commandLine [" + commandLine + "] and tokenPermissionArray [" + tokenPermissionArray + "] must not be null.";
	    
	    logger.fatal(message);
	
	    throw new NullPointerException(message);
	}
	else if(tokenPermissionArray.length != TOKEN_PERMISSION_ARRAY_LENGTH) {
	
	    // The array is indexed by the same j as tokenIdentifierList, so it needs one entry per
	    // identifier, 13 in all. Literal text has no entry and is always allowed.
	    final String message = methodLogName + " tokenPermissionArray must have length TOKEN_PERMISSION_ARRAY_LENGTH [" + TOKEN_PERMISSION_ARRAY_LENGTH + "].";
    	    
	    logger.fatal(message);
	
	    throw new IllegalArgumentException(message);
	}
	
	logger.debug(methodLogName + " - parsing command line [" + commandLine + "].");
	
	final LinkedList<CommandToken> tokenList = new LinkedList<CommandToken>();
	
	// Characters outside variable tokens gather here. They are flushed as one literal token just
	// before the next variable token or at the end, so two literal tokens never stand next to each
	// other.
	String stringLiteral = "";
	
	for(int i = 0; i < commandLine.length(); ++i) {
	    
	    if(commandLine.charAt(i) == variablePrefixChar) {
	    
		int j = 0;
		
		// Identifiers are tried in list order and the first match wins. FILESYSTEM_PATH_LIST must
		// therefore stay ahead of FILESYSTEM_PATH, or "$FILESYSTEM_PATH_LIST" would parse as
		// FILESYSTEM_PATH followed by the literal "_LIST". Index 0 is "$" itself, so "$$" is the
		// escape.
		for(j = 0; j < tokenIdentifierList.size(); ++j) {
		
		    if(commandLine.startsWith(tokenIdentifierList.get(j), i + 1)) {
		
			// Permission is checked before the recombine branch, so a prohibited escape is
			// rejected even when recombining.
			if(!tokenPermissionArray[j]) {
			    
			    final String message = methodLogName + " - prohibited identifier [" + variablePrefixChar + tokenIdentifierList.get(j) + "] found at index [" + i + "] in command line [" + commandLine + "].";
        
			    logger.error(message);
        
        		    throw new ParseException(message, i);
        		}
			else if(recombineStrings && j == ESCAPED_PREFIX) {

		    	    // With recombineStrings, "$$" becomes a single '$' inside the current literal.
		    	    // Every other identifier still becomes a variable token.
		    	    stringLiteral += variablePrefixChar;
			}
			else {
			    
			    if(!stringLiteral.equals("")) {
		    
				tokenList.add(new CommandToken(stringLiteral));
				
				stringLiteral = "";
			    }

			    tokenList.add(new CommandToken(j));
			}
			
			// This skips the identifier, and the loop's ++i then steps past its last character.
			// Example: "$RB_NAME" at i = 0 sets i to 7, and the next pass starts at 8.
			i += tokenIdentifierList.get(j).length();
			
			break;
		    }
		}
		
		// No identifier matched, because the '$' is the last character or is followed by an
		// unknown name. The ParseException carries the index of that '$'.
		if(j == tokenIdentifierList.size()) {
	
		    final String message = methodLogName + " - orphan '" + variablePrefixChar + "' or unknown variable identifier found at index [" + i + "] in command line [" + commandLine + "].";
    
		    logger.error(message);
    
    		    throw new ParseException(message, i);
		}
	    }
	    else {
	
		stringLiteral += commandLine.charAt(i);
	    }
	}
	
	// An empty command line leaves nothing to flush and so yields an empty list.
	if(!stringLiteral.equals("")) {
	
	    tokenList.add(new CommandToken(stringLiteral));
	}
	
	logger.debug(methodLogName + " - command line parsed as [" + getTokenListString(tokenList) + "].");
	
	// The caller gets a copy that cannot be modified.
	return Collections.unmodifiableList(new ArrayList<CommandToken>(tokenList));
    }

    /** Gets a String representation of a token list.
     *
     *  @param tokenList the token list to be represented.
     *
     *  @return String   the String representation of the token list.
     */
    
    static String getTokenListString(List<CommandToken> tokenList) {
    
    	final String methodLogName = classLogName + "::getTokenListString()";
    	
        logger.trace(methodLogName);
        
        if(tokenList == null) {
        
            final String message = methodLogName + " - tokenList must not be null.";
            
            logger.fatal(message);
            
            throw new NullPointerException(message);
        }
        
        Iterator<CommandToken> tokenListIterator = tokenList.iterator();
    
	CommandToken token = null;
	
	// Example: a list holding RB_NAME and the literal "x" gives "[RB_NAME][STRING_LITERAL[x]]". An
	// empty list gives an empty string.
	String tokenListString = "";
	
	while(tokenListIterator.hasNext()) {
	
	    token = tokenListIterator.next();
	    
	    tokenListString += "[" + token.getTokenTypeString();
	    
	    if(token.tokenType == STRING_LITERAL) {
	    
		tokenListString += "[" + token.stringLiteral + "]";
	    }
	    
	    tokenListString += "]";
	}
	
	return tokenListString;
    }
    
    
    /** Gets the command-line String represented by a token list.
     *
     *  @param tokenList                  the list of tokens of which the String representation is required.
     *  @param tokenSubstitutionArray     the substitutions to be made for each of the non-literal tokens.
     *                                    In general, there is a correspondence between index and token-type, e.g. index 1 contains
     *                                    the replacement for token-type FILESYSTEM_PATH_LIST. However, this is not the case for ESCAPED_PREFIX:
     *                                    this has value zero and so replacement is with ${@link #variablePrefixChar}.
     *                                    Note also that string-literal tokens are NOT substituted.
     *
     *  @return String                    the command-line String.
     */
    
    static String getCommandLineString(final List<CommandToken> tokenList, final String[] tokenSubstitutionArray) {
	
	final String methodLogName = classLogName + "::getCommandLineString()";
	
	if(tokenList == null || tokenSubstitutionArray == null) {
	
	    final String message = methodLogName + " - tokenList [" + tokenList + "] and tokenSubstitutionArray [" + tokenSubstitutionArray + "] must not be null.";
	    
	    logger.fatal(message);
	
	    throw new NullPointerException(message);
	}
	else if(tokenSubstitutionArray.length != TOKEN_SUBSTITUTION_ARRAY_LENGTH) {
	
	    // The array is indexed by token type, so it needs 13 entries. Index 0 is never read, and
	    // STRING_LITERAL has no slot.
	    final String message = methodLogName + " tokenSubstitutionArray must have length TOKEN_SUBSTITUTION_ARRAY_LENGTH [" + TOKEN_SUBSTITUTION_ARRAY_LENGTH + "].";
    	    
	    logger.fatal(message);
	
	    throw new IllegalArgumentException(message);
	}
	
	Iterator<CommandToken> tokenListIterator = tokenList.iterator();
	
	CommandToken token = null;
	
	String tokenString = null;
	
	StringBuffer result = new StringBuffer();
	
	while(tokenListIterator.hasNext()) {
	
	    token = tokenListIterator.next();

	    switch(token.tokenType) {
	
		case ESCAPED_PREFIX:
		
		    // The escape is always written back as a single '$', whatever index 0 of the
		    // substitution array holds. "$$" parsed without recombining therefore renders as "$".
		    tokenString = tokenIdentifierList.get(ESCAPED_PREFIX);
		
		    break;
		    
		case STRING_LITERAL:
		
		    tokenString = token.stringLiteral;
		
		    break;
		    
		default:
		
		    // Types 1 to 12 are looked up by their own type value.
		    tokenString = tokenSubstitutionArray[token.tokenType];
	    }

	    // A null substitution makes its token contribute nothing to the command line.
	    if(tokenString != null) {
    	
    		result.append(tokenString);
	    }
	}
	
	return result.toString();
    }
}
