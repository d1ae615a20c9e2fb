/*
 * Stand-in for util.sscanf.Sscanf (a small C-style sscanf library for Java that no package
 * registry serves). Only scan(String, String, Object...) as SetupBoardView calls it.
 */
package util.sscanf;

public class Sscanf {

    /**
     * Reads source as C's sscanf reads it with format: white space in the format skips any white
     * space, other plain characters must match, and %s %c %d %i %x %f %e %g %% convert one field
     * each. Returns params.length values: a converted field replaces params[i] (%s gives String,
     * %c Character, %d %i %x Integer (Long when params[i] is a Long), %f %e %g Double (Float when
     * params[i] is a Float)); fields the input does not reach keep params[i].
     */
    public static Object[] scan(String source, String format, Object... params) {
        Object[] out = params.clone();
        int si = 0, n = 0, len = source.length();
        for (int fi = 0; fi < format.length() && n < out.length; fi++) {
            char f = format.charAt(fi);
            if (Character.isWhitespace(f)) {
                while (si < len && Character.isWhitespace(source.charAt(si))) si++;
                continue;
            }
            if (f != '%' || fi + 1 == format.length() || format.charAt(fi + 1) == '%') {
                if (f == '%') fi++;
                if (si < len && source.charAt(si) == f) { si++; continue; }
                break;
            }
            char conv = format.charAt(++fi);
            if (conv != 'c')
                while (si < len && Character.isWhitespace(source.charAt(si))) si++;
            int start = si;
            switch (conv) {
            case 'c':
                if (si < len) si++;
                break;
            case 's':
                while (si < len && !Character.isWhitespace(source.charAt(si))) si++;
                break;
            case 'd': case 'i': case 'x':
                if (si < len && "+-".indexOf(source.charAt(si)) >= 0) si++;
                while (si < len && Character.digit(source.charAt(si), conv == 'x' ? 16 : 10) >= 0) si++;
                break;
            case 'f': case 'e': case 'g':
                if (si < len && "+-".indexOf(source.charAt(si)) >= 0) si++;
                while (si < len && (Character.isDigit(source.charAt(si)) || source.charAt(si) == '.')) si++;
                if (si + 1 < len && "eE".indexOf(source.charAt(si)) >= 0 && si > start) {
                    int e = si + 1;
                    if ("+-".indexOf(source.charAt(e)) >= 0) e++;
                    if (e < len && Character.isDigit(source.charAt(e))) {
                        si = e;
                        while (si < len && Character.isDigit(source.charAt(si))) si++;
                    }
                }
                break;
            default:
                throw new IllegalArgumentException("Unsupported conversion %" + conv);
            }
            String field = source.substring(start, si);
            if (field.isEmpty()) break;
            try {
                out[n] = convert(conv, field, params[n]);
            } catch (NumberFormatException ex) {
                break;
            }
            n++;
        }
        return out;
    }

    private static Object convert(char conv, String field, Object like) {
        switch (conv) {
        case 's':
            return field;
        case 'c':
            return field.charAt(0);
        case 'd': case 'i': case 'x':
            long v = Long.parseLong(field, conv == 'x' ? 16 : 10);
            return like instanceof Long ? (Object) v : (Object) (int) v;
        default:
            double d = Double.parseDouble(field);
            return like instanceof Float ? (Object) (float) d : (Object) d;
        }
    }
}
