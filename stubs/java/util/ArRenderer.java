// Stand-in for the AR framework's expression evaluator: evaluates + - * / and brackets and hands the value to the callback.
package util;

import android.content.Context;

public class ArRenderer {

    public interface Callback {
        default void onResult(double value) {
        }
    }

    public static void evaluate(Context context, String expression, Callback callback) {
        Parser parser = new Parser(expression.replace(" ", ""));
        double value = parser.sum();
        if (parser.pos != parser.text.length()) throw new IllegalArgumentException("bad expression: " + expression);
        callback.onResult(value);
    }

    private static class Parser {
        final String text;
        int pos = 0;

        Parser(String text) {
            this.text = text;
        }

        double sum() {
            double v = product();
            while (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-')) {
                char op = text.charAt(pos++);
                double r = product();
                v = op == '+' ? v + r : v - r;
            }
            return v;
        }

        double product() {
            double v = factor();
            while (pos < text.length() && (text.charAt(pos) == '*' || text.charAt(pos) == '/')) {
                char op = text.charAt(pos++);
                double r = factor();
                v = op == '*' ? v * r : v / r;
            }
            return v;
        }

        double factor() {
            if (pos < text.length() && text.charAt(pos) == '-') {
                pos++;
                return -factor();
            }
            if (pos < text.length() && text.charAt(pos) == '(') {
                pos++;
                double v = sum();
                pos++; // ')'
                return v;
            }
            int start = pos;
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) pos++;
            return Double.parseDouble(text.substring(start, pos));
        }
    }
}
