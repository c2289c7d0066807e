/*
 * Maps column names to path expressions read from the column elements of an args element, keeping
 * the first entry for each column name. Entry.fromArgs turns each column element into an Entry,
 * and ColumnMap.fromArgs adds those to a new map. The backing HashMap is created on the first add,
 * so a map with no entries holds null.
 */
package arc.mf.model.asset.export;

import arc.xml.XmlDoc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ColumnMap {

    public static class Entry {
        private String _column;
        private String _expression;

        public Entry(String column, String expression) {
            _column = column;
            _expression = expression;
        }

        public String column() {
            return _column;
        }

        public String expression() {
            return _expression;
        }

        public static List<Entry> fromArgs(List<XmlDoc.Element> args) throws Throwable {
            List<Entry> entries = null;
            if (args == null) {
                return null;
            }
            for (XmlDoc.Element arg : args) {
                Entry e = fromArg(arg);
                if (e != null) {
                    if (entries == null) {
                        entries = new ArrayList<Entry>();
                    }
                    entries.add(e);
                }
            }
            return entries;
        }

        /**
         * Reads the name and path values; an element with neither yields null and is skipped by
         * fromArgs, while one with only one of the two still becomes an Entry with the other left
         * null.
         */
        public static Entry fromArg(XmlDoc.Element arg) throws Throwable {
            String column = arg.value("name");
            String expression = arg.value("path");
            if (column == null && expression == null) {
                return null;
            }
            Entry e = new Entry(column, expression);
            return e;
        }
    }

    private Map<String, Entry> _map;

    public ColumnMap() {
        _map = null;
    }

    /**
     * Requires at least one earlier add, since that call creates the map; the order of the columns
     * follows the HashMap, not the input.
     */
    public Collection<Entry> columns() {
        return _map.values();
    }

    public void add(List<Entry> entries) {
        if (entries == null) {
            return;
        }
        for (Entry entry : entries) {
            add(entry);
        }
    }

    public void add(Entry entry) {
        if (_map == null) {
            _map = new HashMap<String, Entry>();
        }
        // Duplicate column names keep the first entry: adding a with path x and then a with path y
        // makes entry("a") return the x entry.
        if (!_map.containsKey(entry.column())) {
            _map.put(entry.column(), entry);
        }
    }

    public Entry entry(String column) {
        if (_map != null && _map.containsKey(column)) {
            return _map.get(column);
        }
        return null;
    }

    /**
     * Returns null, not an empty map, when no column element produces an entry.
     */
    public static ColumnMap fromArgs(XmlDoc.Element args) throws Throwable {
        List<Entry> entries = Entry.fromArgs(args.elements("column"));
        if (entries == null) {
            return null;
        }
        ColumnMap map = new ColumnMap();
        for (Entry entry : entries) {
            map.add(entry);
        }
        return map;
    }

}
