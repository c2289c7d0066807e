/*
 * Holds a fixed, ordered list of field view factories and picks one for a metadata node,
 * optionally by operator, or for a saved view by its type key. initialize() fills the list; until
 * it runs the list is null, so the lookups need it called first. Order matters, because lookups
 * return the first factory that matches.
 */
package arc.mf.widgets.search.fields;

import arc.mf.widgets.search.Operator;
import arc.mf.widgets.search.fields.absolutedate.AbsoluteDateFieldViewFactory;
import arc.mf.widgets.search.fields.distinctvalue.DistinctValueFieldViewFactory;
import arc.mf.widgets.search.fields.numericcomparison.NumericComparisonFieldViewFactory;
import arc.mf.widgets.search.fields.numericcomparison.NumericComparisonOperator;
import arc.mf.widgets.search.fields.relativedate.RelativeDateFieldViewFactory;
import arc.mf.widgets.search.fields.stringcomparison.StringComparisonFieldViewFactory;
import arc.mf.widgets.search.fields.stringcomparison.StringComparisonOperator;
import arc.mf.xml.defn.Node;
import arc.utils.ListUtil;
import arc.xml.XmlDoc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FieldViewFactoryRegistry {

    /**
     * Unmodifiable once set; calling initialize again replaces it with a fresh list.
     */
    private static List<FieldViewFactory> _factories;

    public static void initialize() {
        // Registration order is search order: distinct values, then relative dates, absolute
        // dates, numeric comparisons and string comparisons. A node supported by several factories
        // gets the earliest one that also accepts the operator.
        List<FieldViewFactory> factories = new ArrayList<FieldViewFactory>();
        factories.add(new DistinctValueFieldViewFactory());

        factories.add(new RelativeDateFieldViewFactory(Operator.AFTER));
        factories.add(new RelativeDateFieldViewFactory(Operator.BEFORE));

        factories.add(new AbsoluteDateFieldViewFactory(Operator.AFTER));
        factories.add(new AbsoluteDateFieldViewFactory(Operator.BEFORE));

        factories.add(new NumericComparisonFieldViewFactory(NumericComparisonOperator.GREATER_THAN));
        factories.add(new NumericComparisonFieldViewFactory(NumericComparisonOperator.GREATER_THAN_EQUAL_TO));
        factories.add(new NumericComparisonFieldViewFactory(NumericComparisonOperator.LESS_THAN));
        factories.add(new NumericComparisonFieldViewFactory(NumericComparisonOperator.LESS_THAN_EQUAL_TO));
        factories.add(new NumericComparisonFieldViewFactory(NumericComparisonOperator.EQUAL_TO));

        factories.add(new StringComparisonFieldViewFactory(StringComparisonOperator.STARTS_WITH));
        factories.add(new StringComparisonFieldViewFactory(StringComparisonOperator.ENDS_WITH));
        factories.add(new StringComparisonFieldViewFactory(StringComparisonOperator.CONTAINS));
        factories.add(new StringComparisonFieldViewFactory(StringComparisonOperator.EQ));
        factories.add(new StringComparisonFieldViewFactory(StringComparisonOperator.GT));
        factories.add(new StringComparisonFieldViewFactory(StringComparisonOperator.GTE));
        factories.add(new StringComparisonFieldViewFactory(StringComparisonOperator.LT));
        factories.add(new StringComparisonFieldViewFactory(StringComparisonOperator.LTE));

        _factories = Collections.unmodifiableList(factories);
    }

    public static List<FieldViewFactory> factories() {
        return _factories;
    }

    /**
     * Narrows to factories whose field factory supports the node, then returns the first that
     * accepts op. Returns null for a null node, when no factory supports it, or when none of those
     * accepts the operator.
     */
    public static FieldViewFactory findMatchingFactory(Node node,String op) {
        if (node == null) {
            return null;
        }
        List<FieldViewFactory> fieldViewFactories = findMatchingFactory(node);
        if (ListUtil.isEmpty(fieldViewFactories)) {
            return null;
        }
        for(FieldViewFactory f : fieldViewFactories) {
            if(f.acceptsAsOperator(op)) {
                return f;
            }
        }
        return null;
    }

    /**
     * Returns a new list on each call, possibly empty but never null, in registration order.
     */
    public static List<FieldViewFactory> findMatchingFactory(Node node) {
        List<FieldViewFactory> fieldViewFactories = new ArrayList<FieldViewFactory>();
        for (FieldViewFactory fvf : factories()) {
            if (fvf.fieldFactory().supports(node)) {
                fieldViewFactories.add(fvf);
            }
        }
        return fieldViewFactories;
    }

    /**
     * Matches the "type" value written by FieldView.write against each factory's persistence key
     * and lets the first match rebuild the view; an unknown key throws.
     */
    public static FieldView restore(XmlDoc.Element e) throws Throwable {
        String typeName = e.value("type");
        for (FieldViewFactory fv : factories()) {
            if (fv.persistenceKey().equals(typeName)) {
                return fv.restore(e);
            }
        }
        throw new Throwable("Unsupported FieldView type '" + typeName + "'.");
    }
}
