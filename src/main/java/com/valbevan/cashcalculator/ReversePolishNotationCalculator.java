/*
 * Turns an infix list of equation terms into postfix order with the shunting-yard method, then
 * evaluates that postfix list with a value stack. Both steps keep their stacks in LinkedLists
 * whose last element is the top. Most failures return null rather than throwing: unbalanced
 * parentheses, stray commas, unknown terms, too few operands, unsupported operators and leftover
 * values. Evaluation handles only two-operand operators, so the output of convertInfixTerms is
 * meant to be fed into evaluateRPNTerms.
 */
package com.valbevan.cashcalculator;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ReversePolishNotationCalculator
{
    // returns null if the terms cannot be converted, returns an empty list if they are empty
    // parenthesis mismatches also make this method return null
    public static List<EquationTerm> convertInfixTerms(List<EquationTerm> infixTerms) {
        // Output in postfix order, plus the pending operators and left parentheses.
        List<EquationTerm> rpnTerms = new LinkedList<EquationTerm>();
        List<EquationTerm> operatorStack = new LinkedList<EquationTerm>();

        for (EquationTerm term : infixTerms) {
            // Operands go straight to the output in the order they arrive.
            if (term.hasNumber() || term.isIdentifier()) {
                rpnTerms.add(term);
            } else {
                // a comma separates function arguments
                if (term.getString().equals(",")) {
                    // pop operators until the enclosing left parenthesis, but leave it on the stack
                    boolean encounteredLeftParenthesis = false;
                    while (operatorStack.size() > 0) {
                        EquationTerm operator = operatorStack.get(operatorStack.size() - 1);
                        if (operator.getString().equals("(")) {
                            encounteredLeftParenthesis = true;
                            break;
                        } else {
                            rpnTerms.add(operator);
                            operatorStack.remove(operatorStack.size() - 1);
                        }
                    }

                    // A comma with no open '(' below it is outside any argument list, so the
                    // conversion fails.
                    if (!encounteredLeftParenthesis) {
                        return null;
                    }

                    continue;
                }

                if (term.isOperator()) {
                    // An incoming left-associative operator first emits stacked operators of equal
                    // or higher precedence, a right-associative one only strictly higher ones, and
                    // the loop stops at any top entry that is not an operator. With a
                    // left-associative '-', a - b - c thus becomes a b - c -.
                    while (operatorStack.size() > 0) {
                        EquationTerm operatorTerm = operatorStack.get(operatorStack.size() - 1);
                        if (operatorTerm.isOperator()
                                && ((term.isLeftAssociativeOperator() && term.operatorPrecedence() <= operatorTerm.operatorPrecedence())
                                || (term.isLeftAssociativeOperator() == false && term.operatorPrecedence() < operatorTerm.operatorPrecedence()))) {
                            rpnTerms.add(operatorTerm);
                            operatorStack.remove(operatorStack.size() - 1);
                        } else {
                            break;
                        }
                    }

                    operatorStack.add(term);
                } else if (term.getString().equals("(")) {
                    operatorStack.add(term);
                } else if (term.getString().equals(")")) {
                    // Emits operators back to the matching '(' and drops both parentheses; a ')'
                    // with no '(' on the stack gives null.
                    boolean encounteredLeftParenthesis = false;
                    while (operatorStack.size() > 0) {
                        EquationTerm operator = operatorStack.get(operatorStack.size() - 1);
                        operatorStack.remove(operatorStack.size() - 1);
                        if (operator.getString().equals("(")) {
                            encounteredLeftParenthesis = true;
                            break;
                        } else {
                            rpnTerms.add(operator);
                        }
                    }
                    if (!encounteredLeftParenthesis) {
                        return null;
                    }
                } else {
                    // could not parse the string
                    Map<String,String> parameters = new HashMap<String, String>();
                    parameters.put("Term", term.toString());
                    // A term that is no number, identifier, comma, operator or parenthesis fails
                    // the whole conversion.
                    rpnTerms = null;
                    return rpnTerms;
                }
            }
        }

        // Flush the remaining operators; a '(' still pending was never closed, so "( 1 + 2" gives
        // null.
        while (operatorStack.size() > 0) {
            if (operatorStack.get(operatorStack.size() - 1).getString().equals("(")) {
                return null;
            }
            rpnTerms.add(operatorStack.get(operatorStack.size() - 1));
            operatorStack.remove(operatorStack.size() - 1);
        }

        return rpnTerms;
    }

    public static EquationTerm evaluateRPNTerms(List<EquationTerm> rpnTermsArray) {
        // Works on a copy so the caller's list is not consumed; a null input acts as empty and,
        // leaving no value, ends in null.
        List<EquationTerm> rpnTerms = new LinkedList<EquationTerm>();
        if (rpnTermsArray != null) {
            rpnTerms.addAll(rpnTermsArray);
        }
        List<EquationTerm> valueStack = new LinkedList<EquationTerm>();

        while (rpnTerms.size() > 0) {
            EquationTerm term = rpnTerms.get(0);
            // Terms are taken from the front, in postfix order.
            rpnTerms.remove(0);
            if (term.hasNumber()) {
                valueStack.add(term);
            } else if (term.isIdentifier()) {
                valueStack.add(term);
            } else {
                // Only two-operand operators can be evaluated; any other count ends in null below.
                int numArguments = term.numArgumentsForOperator();

                // Too few operands, as in "1 +", means the input is malformed.
                if (valueStack.size() < numArguments) {
                    // improper math input
                    return null;
                }

                EquationTerm result;
                if (numArguments == 2) {
                    // The top value is the right operand, so 8 2 - gives 6 and 8 2 / gives 4.
                    EquationTerm equationTermB = valueStack.get(valueStack.size()-1);
                    valueStack.remove(valueStack.size()-1);
                    double termB = equationTermB.getNumber();

                    EquationTerm equationTermA = valueStack.get(valueStack.size()-1);
                    valueStack.remove(valueStack.size()-1);
                    double termA = equationTermA.getNumber();

                    double value;
                    if (term.getString().equals("+")) {
                        value = termA + termB;
                    } else if (term.getString().equals("-")) {
                        value = termA - termB;
                    } else if (term.getString().equals("/")) {
                        // Plain double division: a zero divisor gives Infinity or NaN, not an
                        // error.
                        value = termA / termB;
                    } else if (term.getString().equals("x")) {
                        value = termA * termB;
                    } else if (term.getString().equals("^")) {
                        value = Math.pow(termA, termB);
                    } else if (term.getString().equals("%")) {
                        // Looks at the next term, the operator that takes the percentage. If no
                        // terms remain, get(0) throws IndexOutOfBoundsException. Before + or -,
                        // the result is B percent of A: 200 and 10 give 20, so "200 + 10%" ends
                        // as 220. Otherwise it is B / 100: 10 gives 0.1.
                        EquationTerm operator = rpnTerms.get(0);
                        if (operator.getString().equals("+") || operator.getString().equals("-")) {
                            value = termA * (termB / 100.0);
                        } else {
                            value = termB / 100.0;
                        }
                        // With x after the percentage, as in 50 10 % x, the stack becomes 50, 0.1
                        // and the product is 5.
                        valueStack.add(equationTermA);
                    } else {
                        Map<String,String> parameters = new HashMap<String, String>();
                        parameters.put("Operator", term.toString());
                        return null;
                    }

                    result = new EquationTerm(value);
                } else {
                    Map<String,String> parameters = new HashMap<String, String>();
                    parameters.put("Operator", term.toString());
                    return null;
                }

                valueStack.add(result);
            }
        }

        // A well-formed expression leaves exactly one value; none or several, as with "1 2" and no
        // operator, give null. A lone identifier is returned as it stands.
        if (valueStack.size() == 1) {
            return valueStack.get(valueStack.size()-1);
        } else {
            StringBuilder termsString = new StringBuilder();
            for (EquationTerm term : valueStack) {
                termsString.append(term.toString()).append(" ");
            }
            return null;
        }
    }
}
