/*
 * Evaluates an arithmetic expression by recursive descent, with one method per precedence level.
 * evaluate strips the spaces and resets the cursor. parseSum then calls parseProduct, which calls
 * parseFactor, and parseFactor calls parseSum again inside parentheses. This gives * and /
 * precedence over + and -, and equal operators apply left to right. All the methods share
 * mExpression and mPosition, so one instance must not evaluate two expressions at the same time.
 */
package com.obvavia.cventconnect.util;

/**
 * Evaluates an arithmetic expression: numbers, + - * /, unary minus and parentheses
 */
public class MathEval {

	private String mExpression;
	private int mPosition;

	public double evaluate(String expression) {
		mExpression = expression.replace(" ", "");
		mPosition = 0;
		double value = parseSum();
		// Input left over after a complete sum is an error; for example, "2)3" stops at ')'.
		if (mPosition < mExpression.length()) {
			throw new ArithmeticException("Unexpected '" + mExpression.charAt(mPosition) + "' in " + expression);
		}
		return value;
	}

	private double parseSum() {
		double value = parseProduct();
		while (mPosition < mExpression.length()) {
			char op = mExpression.charAt(mPosition);
			if (op == '+') {
				mPosition++;
				value += parseProduct();
			} else if (op == '-') {
				mPosition++;
				value -= parseProduct();
			} else {
				break;
			}
		}
		return value;
	}

	private double parseProduct() {
		double value = parseFactor();
		while (mPosition < mExpression.length()) {
			char op = mExpression.charAt(mPosition);
			if (op == '*') {
				mPosition++;
				value *= parseFactor();
			} else if (op == '/') {
				mPosition++;
				// Division works on doubles, so dividing by zero gives Infinity or NaN rather than
				// an exception.
				value /= parseFactor();
			} else {
				break;
			}
		}
		return value;
	}

	private double parseFactor() {
		if (mPosition >= mExpression.length()) {
			throw new ArithmeticException("Incomplete expression: " + mExpression);
		}
		char c = mExpression.charAt(mPosition);
		if (c == '-') {
			mPosition++;
			// Signs nest by recursion, so "--2" gives 2 and "-(1+2)" gives -3.
			return -parseFactor();
		}
		if (c == '+') {
			mPosition++;
			return parseFactor();
		}
		if (c == '(') {
			mPosition++;
			double value = parseSum();
			if (mPosition >= mExpression.length() || mExpression.charAt(mPosition) != ')') {
				throw new ArithmeticException("Missing ')' in " + mExpression);
			}
			mPosition++;
			return value;
		}
		int start = mPosition;
		while (mPosition < mExpression.length()
				&& (Character.isDigit(mExpression.charAt(mPosition)) || mExpression.charAt(mPosition) == '.')) {
			mPosition++;
		}
		if (start == mPosition) {
			throw new ArithmeticException("Unexpected '" + c + "' in " + mExpression);
		}
		// The scan accepts any run of digits and dots, so "1.2.3" gets this far and then
		// parseDouble throws NumberFormatException.
		return Double.parseDouble(mExpression.substring(start, mPosition));
	}
}
