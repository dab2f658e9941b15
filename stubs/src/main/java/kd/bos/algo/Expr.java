// Host platform stand-in: the small expression language of the stand-in's DataSet selects and fields (literals, dotted names, case when, round, and/or, comparisons, is [not] null).
package kd.bos.algo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import kd.bos.host.Values;

public abstract class Expr {

    /** The value of the expression, with names read through the given resolver. */
    public abstract Object eval(Function<String, Object> names);

    /** One select item: its expression and the name of its field. */
    public static final class Item {

        private final Expr expr;
        private final String name;

        Item(Expr expr, String name) {
            this.expr = expr;
            this.name = name;
        }

        public Expr getExpr() {
            return expr;
        }

        public String getName() {
            return name;
        }
    }

    /** An expression alone, e.g. "'text'" or "1". */
    public static Expr parse(String text) {
        Parser parser = new Parser(text);
        Expr expr = parser.expr();
        parser.end();
        return expr;
    }

    /** The items of a select, e.g. "id, a.b, x as y, round(v, d) v, case when ... end z". */
    public static List<Item> items(String selects) {
        List<Item> items = new ArrayList<>();
        for (String part : split(selects)) {
            if (part.trim().isEmpty()) {
                continue;
            }
            Parser parser = new Parser(part);
            Expr expr = parser.expr();
            String name = parser.alias();
            parser.end();
            if (name == null) {
                name = expr instanceof Name ? ((Name) expr).name : part.trim();
            }
            items.add(new Item(expr, name));
        }
        return items;
    }

    /** Splits at the commas that are outside brackets and quotes. */
    private static List<String> split(String text) {
        List<String> parts = new ArrayList<>();
        int depth = 0;
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && c == '(') {
                depth++;
            } else if (!quoted && c == ')') {
                depth--;
            } else if (!quoted && depth == 0 && c == ',') {
                parts.add(text.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(text.substring(start));
        return parts;
    }

    private static boolean truth(Object value) {
        return Boolean.TRUE.equals(value);
    }

    private static final class Literal extends Expr {
        private final Object value;

        Literal(Object value) {
            this.value = value;
        }

        @Override
        public Object eval(Function<String, Object> names) {
            return value;
        }
    }

    private static final class Name extends Expr {
        private final String name;

        Name(String name) {
            this.name = name;
        }

        @Override
        public Object eval(Function<String, Object> names) {
            return names.apply(name);
        }
    }

    private static final class Compare extends Expr {
        private final String op;
        private final Expr left;
        private final Expr right;

        Compare(String op, Expr left, Expr right) {
            this.op = op;
            this.left = left;
            this.right = right;
        }

        @Override
        public Object eval(Function<String, Object> names) {
            Object a = left.eval(names);
            if ("is null".equals(op) || "is not null".equals(op)) {
                return (a == null) == "is null".equals(op);
            }
            Object b = right.eval(names);
            if (a == null || b == null) {
                return null;
            }
            int c = Values.compare(a, b);
            switch (op) {
                case "=":
                    return c == 0;
                case "!=":
                case "<>":
                    return c != 0;
                case "<":
                    return c < 0;
                case "<=":
                    return c <= 0;
                case ">":
                    return c > 0;
                default:
                    return c >= 0;
            }
        }
    }

    private static final class Logic extends Expr {
        private final boolean and;
        private final Expr left;
        private final Expr right;

        Logic(boolean and, Expr left, Expr right) {
            this.and = and;
            this.left = left;
            this.right = right;
        }

        @Override
        public Object eval(Function<String, Object> names) {
            boolean a = truth(left.eval(names));
            if (and ? !a : a) {
                return a;
            }
            return truth(right.eval(names));
        }
    }

    private static final class Not extends Expr {
        private final Expr inner;

        Not(Expr inner) {
            this.inner = inner;
        }

        @Override
        public Object eval(Function<String, Object> names) {
            Object value = inner.eval(names);
            return value == null ? null : !truth(value);
        }
    }

    private static final class Case extends Expr {
        private final List<Expr[]> whens;
        private final Expr otherwise;

        Case(List<Expr[]> whens, Expr otherwise) {
            this.whens = whens;
            this.otherwise = otherwise;
        }

        @Override
        public Object eval(Function<String, Object> names) {
            for (Expr[] when : whens) {
                if (truth(when[0].eval(names))) {
                    return when[1].eval(names);
                }
            }
            return otherwise == null ? null : otherwise.eval(names);
        }
    }

    private static final class Round extends Expr {
        private final Expr value;
        private final Expr scale;

        Round(Expr value, Expr scale) {
            this.value = value;
            this.scale = scale;
        }

        @Override
        public Object eval(Function<String, Object> names) {
            Object number = value.eval(names);
            if (number == null) {
                return null;
            }
            Object digits = scale == null ? null : scale.eval(names);
            int n = digits == null ? 0 : new BigDecimal(String.valueOf(digits).trim()).intValue();
            BigDecimal decimal = number instanceof BigDecimal ? (BigDecimal) number : new BigDecimal(String.valueOf(number).trim());
            return decimal.setScale(n, RoundingMode.HALF_UP);
        }
    }

    /** Reads the tokens of one expression. */
    private static final class Parser {
        private final List<String> tokens = new ArrayList<>();
        private final String text;
        private int at;

        Parser(String text) {
            this.text = text;
            int i = 0;
            while (i < text.length()) {
                char c = text.charAt(i);
                if (Character.isWhitespace(c)) {
                    i++;
                } else if (c == '\'') {
                    StringBuilder sb = new StringBuilder("'");
                    i++;
                    while (i < text.length()) {
                        if (text.charAt(i) == '\'') {
                            if (i + 1 < text.length() && text.charAt(i + 1) == '\'') {
                                sb.append('\'');
                                i += 2;
                                continue;
                            }
                            break;
                        }
                        sb.append(text.charAt(i++));
                    }
                    if (i >= text.length()) {
                        throw new IllegalArgumentException("unclosed quote: " + text);
                    }
                    i++;
                    tokens.add(sb.toString());
                } else if (Character.isLetterOrDigit(c) || c == '_' || c == '.') {
                    int start = i;
                    while (i < text.length() && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_' || text.charAt(i) == '.')) {
                        i++;
                    }
                    tokens.add(text.substring(start, i));
                } else if (i + 1 < text.length() && ("<=".equals(text.substring(i, i + 2)) || ">=".equals(text.substring(i, i + 2))
                        || "<>".equals(text.substring(i, i + 2)) || "!=".equals(text.substring(i, i + 2)))) {
                    tokens.add(text.substring(i, i + 2));
                    i += 2;
                } else if ("=<>(),".indexOf(c) >= 0) {
                    tokens.add(String.valueOf(c));
                    i++;
                } else {
                    throw new IllegalArgumentException("unexpected '" + c + "' in: " + text);
                }
            }
        }

        private String peek() {
            return at < tokens.size() ? tokens.get(at) : null;
        }

        private boolean is(String word) {
            return word.equalsIgnoreCase(peek());
        }

        private String next() {
            if (at >= tokens.size()) {
                throw new IllegalArgumentException("unexpected end of: " + text);
            }
            return tokens.get(at++);
        }

        private void expect(String word) {
            String token = next();
            if (!word.equalsIgnoreCase(token)) {
                throw new IllegalArgumentException("expected " + word + " but found " + token + " in: " + text);
            }
        }

        void end() {
            if (at < tokens.size()) {
                throw new IllegalArgumentException("unexpected " + peek() + " in: " + text);
            }
        }

        /** "as x" or "x" after a select item, or null. */
        String alias() {
            if (is("as")) {
                next();
                return next();
            }
            return peek() == null ? null : next();
        }

        Expr expr() {
            Expr left = and();
            while (is("or")) {
                next();
                left = new Logic(false, left, and());
            }
            return left;
        }

        private Expr and() {
            Expr left = not();
            while (is("and")) {
                next();
                left = new Logic(true, left, not());
            }
            return left;
        }

        private Expr not() {
            if (is("not")) {
                next();
                return new Not(not());
            }
            return compare();
        }

        private Expr compare() {
            Expr left = primary();
            String token = peek();
            if (is("is")) {
                next();
                boolean not = is("not");
                if (not) {
                    next();
                }
                expect("null");
                return new Compare(not ? "is not null" : "is null", left, null);
            }
            if (token != null && ("=".equals(token) || "!=".equals(token) || "<>".equals(token) || "<".equals(token)
                    || "<=".equals(token) || ">".equals(token) || ">=".equals(token))) {
                next();
                return new Compare(token, left, primary());
            }
            return left;
        }

        private Expr primary() {
            String token = next();
            if (token.startsWith("'")) {
                return new Literal(token.substring(1));
            }
            if ("(".equals(token)) {
                Expr inner = expr();
                expect(")");
                return inner;
            }
            if ("null".equalsIgnoreCase(token)) {
                return new Literal(null);
            }
            if ("case".equalsIgnoreCase(token)) {
                List<Expr[]> whens = new ArrayList<>();
                Expr otherwise = null;
                while (is("when")) {
                    next();
                    Expr when = expr();
                    expect("then");
                    whens.add(new Expr[]{when, expr()});
                }
                if (is("else")) {
                    next();
                    otherwise = expr();
                }
                expect("end");
                return new Case(whens, otherwise);
            }
            if (Character.isDigit(token.charAt(0))) {
                BigDecimal number = new BigDecimal(token);
                if (token.contains(".")) {
                    return new Literal(number);
                }
                return new Literal(number.toBigInteger().bitLength() < 32 ? (Object) number.intValue() : (Object) number.longValue());
            }
            if ("(".equals(peek())) {
                next();
                List<Expr> args = new ArrayList<>();
                if (!")".equals(peek())) {
                    args.add(expr());
                    while (",".equals(peek())) {
                        next();
                        args.add(expr());
                    }
                }
                expect(")");
                if ("round".equalsIgnoreCase(token) && !args.isEmpty() && args.size() <= 2) {
                    return new Round(args.get(0), args.size() > 1 ? args.get(1) : null);
                }
                throw new IllegalArgumentException("unknown function " + token + " in: " + text);
            }
            return new Name(token);
        }
    }
}
