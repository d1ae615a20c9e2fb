/*
 * Defines the numeric expression-type codes and a holder for one expression's type code and
 * argument list. The static factories each build a new instance and set neither field, so an
 * expression's type stays 0 unless initWithExpressionType is called on it afterward.
 */
package eu.ixnoria.lib.foundation;

public class NSExpression {
    /**
     * The codes are not contiguous: 8 to 12 and 16 to 18 are unassigned, so they cannot be treated
     * as a dense range or used as array indexes.
     */
    public static final int NSConstantValueExpressionType     = 0;
    public static final int NSEvaluatedObjectExpressionType   = 1;
    public static final int NSVariableExpressionType          = 2;
    public static final int NSKeyPathExpressionType           = 3;
    public static final int NSFunctionExpressionType          = 4;
    public static final int NSUnionSetExpressionType          = 5;
    public static final int NSIntersectSetExpressionType      = 6;
    public static final int NSMinusSetExpressionType          = 7;
    public static final int NSSubqueryExpressionType          = 13;
    public static final int NSAggregateExpressionType         = 14;
    public static final int NSAnyKeyExpressionType            = 15;
    public static final int NSBlockExpressionType             = 19;
    public static final int NSConditionalExpressionType       = 20;

    /**
     * Defaults to 0, which equals NSConstantValueExpressionType, until initWithExpressionType or a
     * direct write sets it.
     */
    public int                  expressionType;
    /**
     * No method here assigns it, so it stays null unless a caller sets it directly.
     */
    public NSArray<NSExpression> arguments;

    /**
     * The only method in the class that writes expressionType; it overwrites any earlier value.
     */
    public void initWithExpressionType(int type) {
        this.expressionType = type;
    }

    public static NSExpression expressionWithFormat(String expressionFormat, Object... arguments) {
        return new NSExpression();
    }

    public static NSExpression expressionWithFormat(String expressionFormat, NSArray<Object> arguments) {
        return new NSExpression();
    }

    public static NSExpression expressionForConstantValue(Object value) {
        return new NSExpression();
    }

    public static NSExpression expressionForEvaluatedObject() {
        return new NSExpression();
    }

    public static NSExpression expressionForKeyPath(String keyPath) {
        return new NSExpression();
    }

    public static NSExpression expressionForVariable(String variable) {
        return new NSExpression();
    }

    public static NSExpression expressionForAnyKey() {
        return new NSExpression();
    }

    public static NSExpression expressionForAggregate(NSArray<NSExpression> subexpressions) {
        return new NSExpression();
    }

    public static NSExpression expressionForUnionSet_with(NSExpression left, NSExpression right) {
        return new NSExpression();
    }

    public static NSExpression expressionForIntersectSet(NSExpression left, NSExpression right) {
        return new NSExpression();
    }

    public static NSExpression expressionForMinusSet(NSExpression left, NSExpression right) {
        return new NSExpression();
    }

    public static NSExpression expressionForSubquery_usingIteratorVariable_predicate(NSExpression collection, String variable, NSPredicate predicate) {
        return new NSExpression();
    }
}
