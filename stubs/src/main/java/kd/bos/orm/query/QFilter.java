package kd.bos.orm.query;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Cosmic's QFilter: a condition "property cp value" (cp one of = != <> > >= < <= like),
 * with further conditions joined to it by "and"/"or" (its nests; "and" binds first, as in SQL).
 */
public class QFilter {
    private static final Pattern TOKEN = Pattern
            .compile("\\s*(?:'((?:[^']|'')*)'|\"((?:[^\"]|\"\")*)\"|(!=|<>|>=|<=|=|>|<)|([^\\s'\"=!<>]+))");

    private String property;
    private final String cp;
    private Object value;
    private final List<QFilterNest> nests = new ArrayList<QFilterNest>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    /** Parses "field op value" conditions joined by and/or; values are quoted strings or numbers. */
    public static QFilter of(String where) {
        List<String[]> tokens = tokens(where);
        QFilter first = null;
        for (int i = 0; i < tokens.size(); i += 3) {
            String join = null;
            if (first != null) {
                join = tokens.get(i++)[1].toLowerCase();
                if (!"and".equals(join) && !"or".equals(join)) {
                    throw new IllegalArgumentException("expected and/or in filter: " + where);
                }
            }
            if (i + 3 > tokens.size() || !"word".equals(tokens.get(i)[0])
                    || !("op".equals(tokens.get(i + 1)[0]) || "like".equalsIgnoreCase(tokens.get(i + 1)[1]))) {
                throw new IllegalArgumentException("expected field, operator and value in filter: " + where);
            }
            QFilter filter = new QFilter(tokens.get(i)[1], tokens.get(i + 1)[1], literal(tokens.get(i + 2), where));
            if (first == null) {
                first = filter;
            } else {
                first.nests.add(new QFilterNest(join, filter));
            }
        }
        if (first == null) {
            throw new IllegalArgumentException("empty filter");
        }
        return first;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    public void __setProperty(String property) {
        this.property = property;
    }

    public void __setValue(Object value) {
        this.value = value;
    }

    /** The conditions joined to this one; deep: with those joined to them. */
    public List<QFilterNest> getNests(boolean deep) {
        List<QFilterNest> all = new ArrayList<QFilterNest>();
        for (QFilterNest nest : nests) {
            all.add(nest);
            if (deep) {
                all.addAll(nest.filter.getNests(true));
            }
        }
        return all;
    }

    /** Whether a row passes this condition and its nests; values gives a property's value in the row. */
    public boolean test(Function<String, Object> values) {
        boolean passed = false;
        boolean group = matches(values.apply(property));
        for (QFilterNest nest : nests) {
            boolean next = nest.filter.test(values);
            if ("or".equals(nest.join)) {
                passed |= group;
                group = next;
            } else {
                group &= next;
            }
        }
        return passed || group;
    }

    /** A null never matches; a list (a multi-select field) matches when one of its values does. */
    private boolean matches(Object actual) {
        if (actual instanceof Collection) {
            for (Object one : (Collection<?>) actual) {
                if (matches(one)) {
                    return true;
                }
            }
            return false;
        }
        if (actual == null || value == null) {
            return false;
        }
        if ("like".equals(cp)) {
            StringBuilder regex = new StringBuilder();
            for (char c : text(value).toCharArray()) {
                regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
            }
            return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(text(actual)).matches();
        }
        int order = compare(actual, value);
        switch (cp) {
        case "=":
            return order == 0;
        case "!=":
        case "<>":
            return order != 0;
        case ">":
            return order > 0;
        case ">=":
            return order >= 0;
        case "<":
            return order < 0;
        case "<=":
            return order <= 0;
        default:
            // Operators that Cosmic's QFilter accepts but this stub does not read, such as in, not
            // in or is null, fall through to here and throw, where Cosmic would build the
            // condition.
            throw new IllegalArgumentException("unknown operator " + cp);
        }
    }

    /** Numbers as numbers (against a number or numeric text), dates as dates, else as text. */
    private static int compare(Object a, Object b) {
        if (a instanceof Number || b instanceof Number) {
            BigDecimal x = decimal(a);
            BigDecimal y = decimal(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        }
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        return text(a).compareTo(text(b));
    }

    private static BigDecimal decimal(Object value) {
        try {
            return new BigDecimal(value.toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String text(Object value) {
        return value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value) : value.toString();
    }

    /** Tokens {kind, text}: "string" (quotes removed), "op" (a comparison sign) or "word". */
    private static List<String[]> tokens(String where) {
        List<String[]> tokens = new ArrayList<String[]>();
        Matcher matcher = TOKEN.matcher(where);
        for (int at = 0; !where.substring(at).trim().isEmpty(); at = matcher.end()) {
            if (!matcher.region(at, where.length()).lookingAt()) {
                throw new IllegalArgumentException("cannot read filter at: " + where.substring(at));
            }
            if (matcher.group(1) != null) {
                tokens.add(new String[] {"string", matcher.group(1).replace("''", "'")});
            } else if (matcher.group(2) != null) {
                tokens.add(new String[] {"string", matcher.group(2).replace("\"\"", "\"")});
            } else if (matcher.group(3) != null) {
                tokens.add(new String[] {"op", matcher.group(3)});
            } else {
                tokens.add(new String[] {"word", matcher.group(4)});
            }
        }
        return tokens;
    }

    /** A string token's text, or a number: Integer, Long or BigDecimal. */
    private static Object literal(String[] token, String where) {
        if ("string".equals(token[0])) {
            return token[1];
        }
        BigDecimal number = "word".equals(token[0]) ? decimal(token[1]) : null;
        if (number == null) {
            throw new IllegalArgumentException("expected a quoted string or a number, not " + token[1] + ", in filter: " + where);
        }
        if (number.scale() <= 0 && number.compareTo(BigDecimal.valueOf(Long.MAX_VALUE)) <= 0
                && number.compareTo(BigDecimal.valueOf(Long.MIN_VALUE)) >= 0) {
            long whole = number.longValueExact();
            return whole == (int) whole ? (Object) (int) whole : (Object) whole;
        }
        return number;
    }

    /** A condition joined by "and" or "or". */
    public static class QFilterNest {
        private final String join;
        private final QFilter filter;

        QFilterNest(String join, QFilter filter) {
            this.join = join;
            this.filter = filter;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
