/*
 * Stands in for the real backend (which can't be had here): the replacement server's in-memory
 * tables, loaded from data.txt, and the helpers that turn rows into protobuf messages by field name.
 */
package backend;

import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

class Store {
    static final String TIME = "yyyy-MM-dd HH:mm:ss";
    private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();

    /**
     * One table per "[name]" line; the next line names the columns, each further line is a row,
     * cells split by "|". "{base}" becomes base; a cell like "+1 14:30" becomes that time of the
     * day so many days from today.
     */
    Store(InputStream in, String base) throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        List<Map<String, String>> rows = null;
        String[] cols = null;
        for (String line; (line = r.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("[")) {
                rows = table(line.substring(1, line.length() - 1));
                cols = null;
                continue;
            }
            String[] cells = line.split("\\|", -1);
            if (cols == null) {
                cols = cells;
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < cols.length; i++) {
                String v = i < cells.length ? cells[i].trim().replace("{base}", base) : "";
                if (v.matches("[+-]\\d+ \\d\\d:\\d\\d")) {
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.DATE, Integer.parseInt(v.substring(0, v.indexOf(' '))));
                    v = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + v.substring(v.indexOf(' ')) + ":00";
                }
                row.put(cols[i], v);
            }
            rows.add(row);
        }
    }

    List<Map<String, String>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The first row of table whose column col holds value, or null. */
    Map<String, String> find(String table, String col, Object value) {
        for (Map<String, String> row : table(table)) {
            if (String.valueOf(value).equals(row.get(col))) return row;
        }
        return null;
    }

    /** Like find, but an unknown id is an error answer with msg. */
    Map<String, String> get(String table, String col, Object value, String msg) {
        Map<String, String> row = find(table, col, value);
        if (row == null) throw new Backend.Fail("9999", msg);
        return row;
    }

    List<Map<String, String>> where(String table, Predicate<Map<String, String>> p) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> row : table(table)) {
            if (p.test(row)) out.add(row);
        }
        return out;
    }

    /** Adds a row whose column idCol gets the next free number; returns it. */
    Map<String, String> insert(String table, String idCol, Object... kv) {
        long id = 0;
        for (Map<String, String> row : table(table)) id = Math.max(id, Long.parseLong(row.get(idCol)));
        Map<String, String> row = new LinkedHashMap<>();
        row.put(idCol, String.valueOf(id + 1));
        for (int i = 0; i < kv.length; i += 2) row.put((String) kv[i], String.valueOf(kv[i + 1]));
        table(table).add(row);
        return row;
    }

    static int num(Map<String, String> row, String col) {
        String v = row.get(col);
        return v == null || v.isEmpty() ? 0 : Integer.parseInt(v);
    }

    static String now() {
        return new SimpleDateFormat(TIME).format(new Date());
    }

    /** Page number page (from 0) of pageSize rows; a pageSize below 1 gives all. */
    static <T> List<T> page(List<T> all, int page, int pageSize) {
        if (pageSize < 1) return all;
        int from = Math.max(page, 0) * pageSize;
        return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + pageSize));
    }

    /**
     * Sets every plain field of b that one of the maps names with a non-empty value (a later map
     * wins), converting the text to the field's type; values that don't convert are left out.
     */
    @SafeVarargs
    static <B extends Message.Builder> B fill(B b, Map<String, ?>... maps) {
        for (FieldDescriptor f : b.getDescriptorForType().getFields()) {
            Object v = null;
            for (Map<String, ?> m : maps) {
                if (m.get(f.getName()) != null && !m.get(f.getName()).toString().isEmpty()) v = m.get(f.getName());
            }
            if (v == null || f.isRepeated()) continue;
            String s = v.toString();
            try {
                switch (f.getJavaType()) {
                    case INT: b.setField(f, Integer.parseInt(s)); break;
                    case LONG: b.setField(f, Long.parseLong(s)); break;
                    case FLOAT: b.setField(f, Float.parseFloat(s)); break;
                    case DOUBLE: b.setField(f, Double.parseDouble(s)); break;
                    case BOOLEAN: b.setField(f, s.equals("1") || s.equals("true")); break;
                    case STRING: b.setField(f, s); break;
                    case BYTE_STRING: if (v instanceof ByteString) b.setField(f, v); break;
                    case ENUM:
                        if (f.getEnumType().findValueByNumber(Integer.parseInt(s)) != null) {
                            b.setField(f, f.getEnumType().findValueByNumber(Integer.parseInt(s)));
                        }
                        break;
                    default:
                }
            } catch (NumberFormatException e) {
                // left unset
            }
        }
        return b;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
